package com.solritor.phone.photo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;

/**
 * Binds the album row's views. A missing or mistyped view throws during construction.
 */
public class CloudAlbumAdapter$ItemHolder_ViewBinding implements Unbinder {
  private CloudAlbumAdapter.ItemHolder target;

  @UiThread
  public CloudAlbumAdapter$ItemHolder_ViewBinding(CloudAlbumAdapter.ItemHolder target, View source) {
    this.target = target;

    // item_delete is declared as a plain View, so no type cast is checked.
    target.item_delete = Utils.findRequiredView(source, R.id.item_delete, "field 'item_delete'");
    target.item_pic_border = Utils.findRequiredViewAsType(source, R.id.item_pic_border, "field 'item_pic_border'", FrameLayout.class);
    target.item_pic = Utils.findRequiredViewAsType(source, R.id.item_pic, "field 'item_pic'", ImageView.class);
    target.item_name = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'item_name'", EditText.class);
    target.item_num = Utils.findRequiredViewAsType(source, R.id.item_num, "field 'item_num'", TextView.class);
  }

  /**
   * Nulls the bound views. It may run only once, or it throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    CloudAlbumAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.item_delete = null;
    target.item_pic_border = null;
    target.item_pic = null;
    target.item_name = null;
    target.item_num = null;
  }
}
