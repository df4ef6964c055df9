/*
 * Binds the progress bar, progress text and delete icon for rows of running or completed uploads,
 * on top of the shared photo binding; unbind clears these three and then lets the parent clear the
 * photo.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solritor.phone.R;

public class UploadAdapter$RunHolder_ViewBinding extends UploadAdapter$BaseHolder_ViewBinding {
  private UploadAdapter.RunHolder target;

  @UiThread
  public UploadAdapter$RunHolder_ViewBinding(UploadAdapter.RunHolder target, View source) {
    super(target, source);

    this.target = target;

    // pb_progress must be a ProgressBar and tv_progress a TextView in the layout, or the lookup
    // throws.
    target.pb_progress = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'pb_progress'", ProgressBar.class);
    target.tv_progress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tv_progress'", TextView.class);
    target.iv_delete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'iv_delete'", ImageView.class);
  }

  @Override
  public void unbind() {
    UploadAdapter.RunHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pb_progress = null;
    target.tv_progress = null;
    target.iv_delete = null;

    super.unbind();
  }
}
