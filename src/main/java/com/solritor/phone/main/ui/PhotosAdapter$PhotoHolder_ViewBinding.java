/*
 * Fills the item_photo field of a PhotosAdapter.PhotoHolder from its item view and clears it on
 * unbind. Both holders inflate the same layout, so this lookup uses the same id as MoreHolder's. A
 * second unbind throws IllegalStateException because target was nulled by the first.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class PhotosAdapter$PhotoHolder_ViewBinding implements Unbinder {
  private PhotosAdapter.PhotoHolder target;

  @UiThread
  public PhotosAdapter$PhotoHolder_ViewBinding(PhotosAdapter.PhotoHolder target, View source) {
    this.target = target;

    target.item_photo = Utils.findRequiredViewAsType(source, R.id.item_photo, "field 'item_photo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotosAdapter.PhotoHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_photo = null;
  }
}
