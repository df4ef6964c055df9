/*
 * Assigns AddNewAlbumAlertDialog.editText from the dialog's content view and clears it on unbind.
 * A second unbind throws IllegalStateException.
 */
package com.solritor.phone.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class AddNewAlbumAlertDialog_ViewBinding implements Unbinder {
  private AddNewAlbumAlertDialog target;

  @UiThread
  public AddNewAlbumAlertDialog_ViewBinding(AddNewAlbumAlertDialog target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not an EditText, so dialog_new_album must contain
    // one.
    target.editText = Utils.findRequiredViewAsType(source, R.id.dialog_new_album_edit, "field 'editText'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target into a local so the field can be cleared before the view is released.
    AddNewAlbumAlertDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
  }
}
