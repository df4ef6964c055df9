/*
 * Assigns the six view fields of CloudAdapter.ItemHolder from views found by id inside the row's
 * view, and sets them back to null on unbind. The constructor runs on the UI thread and must
 * finish before the holder reads any of these fields. unbind works only once: it clears the stored
 * target, and a second call throws IllegalStateException.
 */
package com.solritor.phone.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class CloudAdapter$ItemHolder_ViewBinding implements Unbinder {
  private CloudAdapter.ItemHolder target;

  @UiThread
  public CloudAdapter$ItemHolder_ViewBinding(CloudAdapter.ItemHolder target, View source) {
    this.target = target;

    // Each lookup needs the id to be present and of the given class. The quoted field name is the
    // text used when a lookup fails.
    target.item_pic_border = Utils.findRequiredViewAsType(source, R.id.item_pic_border, "field 'item_pic_border'", FrameLayout.class);
    target.item_pic = Utils.findRequiredViewAsType(source, R.id.item_pic, "field 'item_pic'", ImageView.class);
    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", TextView.class);
    target.item_num = Utils.findRequiredViewAsType(source, R.id.item_num, "field 'item_num'", TextView.class);
    target.item_icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'item_icon'", ImageView.class);
    target.item_icon_bg = Utils.findRequiredViewAsType(source, R.id.item_icon_bg, "field 'item_icon_bg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeat call fail. Nulling the fields leaves the holder
    // with no references to the row's views.
    this.target = null;

    target.item_pic_border = null;
    target.item_pic = null;
    target.item_name = null;
    target.item_num = null;
    target.item_icon = null;
    target.item_icon_bg = null;
  }
}
