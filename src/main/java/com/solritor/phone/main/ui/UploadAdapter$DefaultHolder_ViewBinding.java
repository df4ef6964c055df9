/*
 * Adds the delete icon to the shared photo binding for rows in the Default state; the constructor
 * binds the parent's photo first, and unbind clears its own field before handing off to the
 * parent.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.solritor.phone.R;

public class UploadAdapter$DefaultHolder_ViewBinding extends UploadAdapter$BaseHolder_ViewBinding {
  private UploadAdapter.DefaultHolder target;

  @UiThread
  public UploadAdapter$DefaultHolder_ViewBinding(UploadAdapter.DefaultHolder target, View source) {
    super(target, source);

    this.target = target;

    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    UploadAdapter.DefaultHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind throws here.
    this.target = null;

    target.iv_delete = null;

    super.unbind();
  }
}
