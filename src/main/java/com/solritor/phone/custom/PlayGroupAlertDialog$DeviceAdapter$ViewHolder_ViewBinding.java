/*
 * Fills a device row holder's name text and selection image from its item view, and clears both on
 * unbind. The holder is nested two levels inside PlayGroupAlertDialog, which is why the class name
 * joins the levels with dollar signs. A second unbind throws IllegalStateException.
 */
package com.solritor.phone.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class PlayGroupAlertDialog$DeviceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PlayGroupAlertDialog.DeviceAdapter.ViewHolder target;

  @UiThread
  public PlayGroupAlertDialog$DeviceAdapter$ViewHolder_ViewBinding(PlayGroupAlertDialog.DeviceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so item_device must
    // hold both.
    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", TextView.class);
    target.item_state = Utils.findRequiredViewAsType(source, R.id.item_state, "field 'item_state'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local, then the field is cleared, so the binding cannot be used
    // twice.
    PlayGroupAlertDialog.DeviceAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_name = null;
    target.item_state = null;
  }
}
