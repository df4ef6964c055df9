/*
 * Looks up the iv_photo ImageView in a row view and stores it on the holder, then clears that
 * field on unbind; the binders for each row state extend it to handle the shared photo.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class UploadAdapter$BaseHolder_ViewBinding implements Unbinder {
  private UploadAdapter.BaseHolder target;

  @UiThread
  public UploadAdapter$BaseHolder_ViewBinding(UploadAdapter.BaseHolder target, View source) {
    this.target = target;

    // Throws if the layout has no iv_photo view or that view is not an ImageView.
    target.iv_photo = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'iv_photo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UploadAdapter.BaseHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_photo = null;
  }
}
