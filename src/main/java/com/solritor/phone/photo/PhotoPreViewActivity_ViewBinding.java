/*
 * Connects PhotoPreViewActivity's view fields and click methods to views found under a root view,
 * and undoes this in unbind. Each click goes through a DebouncingOnClickListener to the matching
 * activity method. The five clickable views are kept in fields so that unbind can remove their
 * listeners.
 */
package com.solritor.phone.photo;

import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity_ViewBinding;
import com.solritor.phone.custom.view.ProgressView;

public class PhotoPreViewActivity_ViewBinding extends PhoneBaseActivity_ViewBinding {
  private PhotoPreViewActivity target;

  private View view2131230928;

  private View view2131230933;

  private View view2131230924;

  private View view2131230925;

  private View view2131230929;

  @UiThread
  public PhotoPreViewActivity_ViewBinding(PhotoPreViewActivity target) {
    // The window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoPreViewActivity_ViewBinding(final PhotoPreViewActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A required lookup fails with the quoted description when the id is not found under source.
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.progress_view = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'progress_view'", ProgressView.class);
    target.photo_view = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photo_view'", ImageView.class);
    // One lookup serves both the iv_favorite field and its click listener, and view2131230928
    // keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.iv_favorite, "field 'iv_favorite' and method 'onClickFavorite'");
    target.iv_favorite = Utils.castView(view, R.id.iv_favorite, "field 'iv_favorite'", ImageView.class);
    view2131230928 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFavorite(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rotate, "field 'iv_rotate' and method 'onClickRotate'");
    target.iv_rotate = Utils.castView(view, R.id.iv_rotate, "field 'iv_rotate'", ImageView.class);
    view2131230933 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRotate(p0);
      }
    });
    target.surface_view = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surface_view'", SurfaceView.class);
    target.bottom_sheet = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottom_sheet'");
    // iv_back, iv_delete and iv_move get only click listeners, with no field on the activity.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClickBack'");
    view2131230924 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_delete, "method 'onClickDelete'");
    view2131230925 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_move, "method 'onClickMove'");
    view2131230929 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMove(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PhotoPreViewActivity target = this.target;
    // A second unbind is detected here because target is set to null right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progress_view = null;
    target.photo_view = null;
    target.iv_favorite = null;
    target.iv_rotate = null;
    target.surface_view = null;
    target.bottom_sheet = null;

    // Clearing each listener stops the views from keeping a reference to the activity through the
    // anonymous listeners.
    view2131230928.setOnClickListener(null);
    view2131230928 = null;
    view2131230933.setOnClickListener(null);
    view2131230933 = null;
    view2131230924.setOnClickListener(null);
    view2131230924 = null;
    view2131230925.setOnClickListener(null);
    view2131230925 = null;
    view2131230929.setOnClickListener(null);
    view2131230929 = null;

    // The parent bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
