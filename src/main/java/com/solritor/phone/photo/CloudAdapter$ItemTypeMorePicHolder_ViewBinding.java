/*
 * Finds the ten views that CloudAdapter.ItemTypeMorePicHolder uses for its photo collage: border,
 * background, four picture slots, second picture group, name, count and icon. It assigns them to
 * the holder's fields, and unbind nulls them again. The holder's constructor reads item_pic_border
 * right after its super call, so it relies on that field being set by then. unbind clears the
 * stored target before anything else, so it works once and a repeat call throws
 * IllegalStateException.
 */
package com.solritor.phone.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class CloudAdapter$ItemTypeMorePicHolder_ViewBinding implements Unbinder {
  private CloudAdapter.ItemTypeMorePicHolder target;

  @UiThread
  public CloudAdapter$ItemTypeMorePicHolder_ViewBinding(CloudAdapter.ItemTypeMorePicHolder target,
      View source) {
    this.target = target;

    // Here the border is looked up as a RelativeLayout, while ItemHolder's binding uses a
    // FrameLayout. The class passed must match the view in this row's layout, or the lookup fails.
    target.item_pic_border = Utils.findRequiredViewAsType(source, R.id.item_pic_border, "field 'item_pic_border'", RelativeLayout.class);
    target.item_bg = Utils.findRequiredViewAsType(source, R.id.item_bg, "field 'item_bg'", ImageView.class);
    target.item_pic_1 = Utils.findRequiredViewAsType(source, R.id.item_pic_1, "field 'item_pic_1'", ImageView.class);
    target.item_pic_2 = Utils.findRequiredViewAsType(source, R.id.item_pic_2, "field 'item_pic_2'", ImageView.class);
    target.item_pic_3 = Utils.findRequiredViewAsType(source, R.id.item_pic_3, "field 'item_pic_3'", ImageView.class);
    target.item_pic_4 = Utils.findRequiredViewAsType(source, R.id.item_pic_4, "field 'item_pic_4'", ImageView.class);
    target.item_pic_group2 = Utils.findRequiredViewAsType(source, R.id.item_pic_group2, "field 'item_pic_group2'", LinearLayout.class);
    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", TextView.class);
    target.item_num = Utils.findRequiredViewAsType(source, R.id.item_num, "field 'item_num'", TextView.class);
    target.item_icon = Utils.findRequiredViewAsType(source, R.id.item_icon, "field 'item_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudAdapter.ItemTypeMorePicHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_pic_border = null;
    target.item_bg = null;
    target.item_pic_1 = null;
    target.item_pic_2 = null;
    target.item_pic_3 = null;
    target.item_pic_4 = null;
    target.item_pic_group2 = null;
    target.item_name = null;
    target.item_num = null;
    target.item_icon = null;
  }
}
