/*
 * Fills MainActivity's annotated view fields by looking each id up in a source view; Utils throws
 * if a view is missing or has the wrong type. The base class binding runs first. unbind clears
 * these fields, refuses a second call, and then clears the base class fields.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity_ViewBinding;

public class MainActivity_ViewBinding extends PhoneBaseActivity_ViewBinding {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // The one-argument form searches the whole window from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    // The parent binding runs first, so base class fields are set before this class's own.
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", LinearLayout.class);
    target.bottomBack = Utils.findRequiredView(source, R.id.bottom_back, "field 'bottomBack'");
    target.uploadingProgress = Utils.findRequiredViewAsType(source, R.id.bottom_uploading_progress, "field 'uploadingProgress'", TextView.class);
    target.upladingLabel = Utils.findRequiredViewAsType(source, R.id.bottom_uplading_label, "field 'upladingLabel'", TextView.class);
    target.btn_delete_all = Utils.findRequiredViewAsType(source, R.id.btn_delete_all, "field 'btn_delete_all'", TextView.class);
    target.btn_upload_all = Utils.findRequiredViewAsType(source, R.id.btn_upload_all, "field 'btn_upload_all'", TextView.class);
    target.bottomUploading = Utils.findRequiredViewAsType(source, R.id.bottom_uploading, "field 'bottomUploading'", LinearLayout.class);
    target.rev_task = Utils.findRequiredViewAsType(source, R.id.rev_task, "field 'rev_task'", RecyclerView.class);
    target.network_error_tips = Utils.findRequiredView(source, R.id.network_error_tips, "field 'network_error_tips'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw, so each field is released once.
    this.target = null;

    target.toolbar = null;
    target.bottomSheet = null;
    target.bottomBack = null;
    target.uploadingProgress = null;
    target.upladingLabel = null;
    target.btn_delete_all = null;
    target.btn_upload_all = null;
    target.bottomUploading = null;
    target.rev_task = null;
    target.network_error_tips = null;

    // The base fields are cleared last, after this class's own fields.
    super.unbind();
  }
}
