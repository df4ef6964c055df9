/*
 * Binds the failure row's delete and retry icons and its two status texts on top of the shared
 * photo binding, and clears all four before the parent clears the photo on unbind.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solritor.phone.R;

public class UploadAdapter$FailureHolder_ViewBinding extends UploadAdapter$BaseHolder_ViewBinding {
  private UploadAdapter.FailureHolder target;

  @UiThread
  public UploadAdapter$FailureHolder_ViewBinding(UploadAdapter.FailureHolder target, View source) {
    super(target, source);

    this.target = target;

    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
    target.iv_retry = Utils.findRequiredViewAsType(source, R.id.iv_retry, "field 'iv_retry'", ImageView.class);
    target.upload_failed = Utils.findRequiredViewAsType(source, R.id.upload_failed, "field 'upload_failed'", TextView.class);
    // Both texts must exist in the layout even though bind shows only one at a time; a missing
    // view makes this lookup throw.
    target.file_not_exist = Utils.findRequiredViewAsType(source, R.id.file_not_exist, "field 'file_not_exist'", TextView.class);
  }

  @Override
  public void unbind() {
    UploadAdapter.FailureHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_delete = null;
    target.iv_retry = null;
    target.upload_failed = null;
    target.file_not_exist = null;

    // The parent keeps its own target reference, so it needs this call to release the photo view.
    super.unbind();
  }
}
