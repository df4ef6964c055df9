/*
 * Builds an alert dialog with one text field where the user names a new album; the caller's
 * listener handles the positive button and reads the text through getAlbumName. The constructor
 * binds editText once, and any dismissal unbinds it, setting editText to null. So the name must be
 * read inside the positive-button callback, before dismissal. Calling show() after a dismissal
 * leaves editText unbound.
 */
package com.solritor.phone.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solritor.phone.R;
import com.solritor.phone.util.InputUtil;

import java.lang.reflect.Field;

public class AddNewAlbumAlertDialog {
	private AlertDialog dialog;

	public AddNewAlbumAlertDialog(Context context, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.dialog_newly_group_label));
		builder.setNegativeButton(context.getString(R.string.dialog_newly_group_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// editText is read only when the button is clicked, by which point the constructor
				// has bound it.
				InputUtil.hideKeyboard(editText);
			}
		});
		builder.setPositiveButton(context.getString(R.string.dialog_newly_group_done), listener);
		dialog = builder.create();
		View contentView = View.inflate(context, R.layout.dialog_new_album, null);
		dialog.setView(contentView);
		dialog.setCanceledOnTouchOutside(false);

		// Cancel, either button or back all dismiss, and each path runs this unbind.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (unbinder != null) unbinder.unbind();
			}
		});

		// Binds the @BindView fields of this object to views inside the inflated content view.
		unbinder = ButterKnife.bind(this, contentView);

	}

	public void show() {
		// The isShowing check stops a second show from re-running the title adjustment on a
		// visible dialog.
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();

			// The title view exists only after show() builds the dialog. Any reflection or cast
			// failure is caught and printed, and the title keeps its default margin.
			try {
				//show之后通过反射调整title的上边距
				Field mAlert = AlertDialog.class.getDeclaredField("mAlert");
				mAlert.setAccessible(true);
				Object alertController = mAlert.get(dialog);
				Field mTitleView = alertController.getClass().getDeclaredField("mTitleView");
				mTitleView.setAccessible(true);
				TextView title = (TextView) mTitleView.get(alertController);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
						title.getLayoutParams();
				params.topMargin = dialog.getContext().getResources().getDimensionPixelOffset(R.dimen.space_5_5dp);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	public void cancel() {
		// Cancelling also dismisses, so the bindings are released.
		if (dialog != null)
			dialog.cancel();
	}

	@BindView(R.id.dialog_new_album_edit)
	public EditText editText;

	/**
	 * Throws NullPointerException once the dialog has been dismissed, because unbind cleared
	 * editText.
	 */
	public String getAlbumName() {
		return editText.getText().toString();
	}


	private Unbinder unbinder;

}
