/*
 * Assigns the one name TextView of CloudAdapter.ItemTypeHolder from the row view by id, and nulls
 * it on unbind. unbind clears the stored target first, so a second call throws
 * IllegalStateException.
 */
package com.solritor.phone.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class CloudAdapter$ItemTypeHolder_ViewBinding implements Unbinder {
  private CloudAdapter.ItemTypeHolder target;

  @UiThread
  public CloudAdapter$ItemTypeHolder_ViewBinding(CloudAdapter.ItemTypeHolder target, View source) {
    this.target = target;

    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudAdapter.ItemTypeHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_name = null;
  }
}
