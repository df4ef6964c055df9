/*
 * Shows server notices in one shared, non-cancelable dialog held in static fields. A notice that
 * arrives while the dialog is showing reuses it and only changes the title and message. The
 * positive button reads the latest stored notice when clicked, so it opens the cloud screen for
 * "new_share" and "new_upload". hideNotice must be called to release the dialog, which keeps a
 * reference to the activity it was built with.
 */
package com.solritor.phone.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solritor.base.util.JumpUtil;
import com.solritor.facetime.iot.Notice;
import com.solritor.phone.R;
import com.solritor.phone.photo.CloudActivity;

import java.lang.reflect.Field;

public class NoticeUtil {

    /**
     * Created with the first activity passed in and reused until it is dismissed or hideNotice
     * clears it.
     */
    private static AlertDialog dialog;
    /**
     * The most recent notice, which the click listener reads when the button is pressed rather
     * than when the dialog is built.
     */
    private static Notice notice;


    public static void showNotice(final Activity activity, Notice notice) {
        NoticeUtil.notice = notice;
        // A new dialog is built only when none exists or the old one is hidden. Otherwise the
        // existing dialog keeps the buttons and activity of its first call.
        if (dialog == null || !dialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setNegativeButton(activity.getString(R.string.notice_cancel), null);
            builder.setPositiveButton(activity.getString(R.string.notice_view), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Other notice types just close the dialog without navigating.
                    switch (NoticeUtil.notice.type) {
                        case "new_share":
                        case "new_upload":
                            JumpUtil.jump(activity, CloudActivity.class);
                            break;
                    }
                }
            });
            dialog = builder.create();
        }
        // For other types the title is left as before, or empty on a fresh dialog.
        switch (notice.type) {
            case "new_share":
                dialog.setTitle(activity.getString(R.string.notice_share));
                break;
            case "new_upload":
                dialog.setTitle(activity.getString(R.string.notice_upload));
                break;
        }
        dialog.setMessage(notice.title);
        dialog.show();
        // Recolours the message text through the same private-field reflection used in
        // AlertDialogUtil, and it must follow show().
        try {
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object mAlert = field.get(dialog);
            Field mMessage = mAlert.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlert);
            mMessageView.setTextColor(Color.parseColor("#FF646464"));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the dialog if it is showing and drops it, so it no longer holds the activity; the
     * stored notice remains.
     */
    public static void hideNotice() {
        if (dialog != null && dialog.isShowing())
            dialog.cancel();
        dialog = null;
    }

}
