/*
 * Connects a MainFragment to the views of its inflated layout. The constructor looks up each
 * required view by id, casts it where a typed field needs it, stores it in the fragment's fields,
 * and attaches debounced click listeners that forward to the fragment's voicecall, videocall,
 * cameraUpdate and galleryUpdate methods. The four clicked views are also kept here so unbind can
 * detach their listeners. The constructor must run before the fragment reads those fields. unbind
 * may run only once, and after it the fragment's view fields are null again.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritor.phone.R;
import com.solritor.phone.custom.view.PullToRefreshLayout;

public class MainFragment_ViewBinding implements Unbinder {
  private MainFragment target;

  /**
   * Held only so unbind can clear the listener that the constructor sets on this view.
   */
  private View voicecallView;

  private View videocallView;

  /**
   * The camera and gallery views have no field on the fragment, so these references are the only
   * way unbind reaches them.
   */
  private View cameraUpdateView;

  private View galleryUpdateView;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", PullToRefreshLayout.class);
    target.layout_top_contacts = Utils.findRequiredView(source, R.id.layout_top_contacts, "field 'layout_top_contacts'");
    target.layout_centre_upload = Utils.findRequiredView(source, R.id.layout_centre_upload, "field 'layout_centre_upload'");
    target.main_contacts = Utils.findRequiredViewAsType(source, R.id.main_contacts, "field 'main_contacts'", RecyclerView.class);
    target.contact_list_view = Utils.findRequiredView(source, R.id.contact_list_view, "field 'contact_list_view'");
    target.contact_empty_view = Utils.findRequiredView(source, R.id.contact_empty_view, "field 'contact_empty_view'");
    target.contact_name = Utils.findRequiredViewAsType(source, R.id.contact_name, "field 'contact_name'", TextView.class);
    View view;
    // One lookup serves both the field and the click method, and the description names both uses
    // so a missing id reports each of them.
    view = Utils.findRequiredView(source, R.id.contact_voicecall, "field 'contact_voicecall' and method 'voicecall'");
    target.contact_voicecall = Utils.castView(view, R.id.contact_voicecall, "field 'contact_voicecall'", ImageView.class);
    voicecallView = view;
    // The debouncing listener suppresses repeated clicks until the current one has been handled,
    // so a quick double tap calls voicecall once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.voicecall(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_videocall, "field 'contact_videocall' and method 'videocall'");
    target.contact_videocall = Utils.castView(view, R.id.contact_videocall, "field 'contact_videocall'", ImageView.class);
    videocallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videocall(clicked);
      }
    });
    target.main_photos = Utils.findRequiredViewAsType(source, R.id.main_photos, "field 'main_photos'", RecyclerView.class);
    // Only a click method is bound for this id, so the view is kept in cameraUpdateView and not in
    // any fragment field.
    view = Utils.findRequiredView(source, R.id.update_camera, "method 'cameraUpdate'");
    cameraUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cameraUpdate(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_gallery, "method 'galleryUpdate'");
    galleryUpdateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.galleryUpdate(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second call fails here instead of nulling fields again or calling setOnClickListener on
    // views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes any later unbind hit the check above.
    this.target = null;

    target.refresh_layout = null;
    target.layout_top_contacts = null;
    target.layout_centre_upload = null;
    target.main_contacts = null;
    target.contact_list_view = null;
    target.contact_empty_view = null;
    target.contact_name = null;
    target.contact_voicecall = null;
    target.contact_videocall = null;
    target.main_photos = null;

    // Removing each listener drops the anonymous class's captured reference to the fragment, so
    // views that outlive the fragment no longer hold it.
    voicecallView.setOnClickListener(null);
    voicecallView = null;
    videocallView.setOnClickListener(null);
    videocallView = null;
    cameraUpdateView.setOnClickListener(null);
    cameraUpdateView = null;
    galleryUpdateView.setOnClickListener(null);
    galleryUpdateView = null;
  }
}
