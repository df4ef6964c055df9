/*
 * Assigns PlayGroupAlertDialog's device_list and device_loading from a source view and clears them
 * on unbind. The dialog creates one binding in its constructor and another on each show. Between
 * an unbind and the next show, both fields are null.
 */
package com.solritor.phone.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class PlayGroupAlertDialog_ViewBinding implements Unbinder {
  private PlayGroupAlertDialog target;

  @UiThread
  public PlayGroupAlertDialog_ViewBinding(PlayGroupAlertDialog target, View source) {
    this.target = target;

    // Both ids are required: a missing id or a view of the wrong type throws here.
    target.device_list = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'device_list'", RecyclerView.class);
    target.device_loading = Utils.findRequiredViewAsType(source, R.id.device_loading, "field 'device_loading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayGroupAlertDialog target = this.target;
    // A second unbind throws, so each binding instance is single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.device_list = null;
    target.device_loading = null;
  }
}
