/*
 * Connects RecordAdapter.ViewHolder's fields to the views of one list row through ButterKnife's
 * Utils lookups, which throw if a required id is absent or has the wrong view type. The voice and
 * video call views get debounced click listeners that forward to voiceCall and videoCall. The
 * binder keeps those two views so that unbind can detach their listeners. unbind nulls every bound
 * field and may run only once per binder.
 */
package com.solritor.phone.facetime;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritor.phone.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecordAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which also makes it the guard against a second unbind.
   */
  private RecordAdapter.ViewHolder target;

  private View voiceCallView;

  private View videoCallView;

  @UiThread
  public RecordAdapter$ViewHolder_ViewBinding(final RecordAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.contacter_header = Utils.findRequiredViewAsType(source, R.id.contacter_header, "field 'contacter_header'", CircleImageView.class);
    target.contacter_name = Utils.findRequiredViewAsType(source, R.id.contacter_name, "field 'contacter_name'", TextView.class);
    // Looked up as a plain View first so that one instance gets both the typed field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.contacter_call, "field 'contacter_call' and method 'voiceCall'");
    target.contacter_call = Utils.castView(view, R.id.contacter_call, "field 'contacter_call'", ImageView.class);
    voiceCallView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so one tap reaches voiceCall
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.voiceCall(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.contacter_video, "field 'contacter_video' and method 'videoCall'");
    target.contacter_video = Utils.castView(view, R.id.contacter_video, "field 'contacter_video'", ImageView.class);
    videoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videoCall(clicked);
      }
    });
    target.record_type_icon = Utils.findRequiredViewAsType(source, R.id.record_type_icon, "field 'record_type_icon'", ImageView.class);
    target.call_duration = Utils.findRequiredViewAsType(source, R.id.call_duration, "field 'call_duration'", TextView.class);
    target.call_time = Utils.findRequiredViewAsType(source, R.id.call_time, "field 'call_time'", TextView.class);
    target.phone_icon = Utils.findRequiredViewAsType(source, R.id.phone_icon, "field 'phone_icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordAdapter.ViewHolder target = this.target;
    // A second unbind lands here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contacter_header = null;
    target.contacter_name = null;
    target.contacter_call = null;
    target.contacter_video = null;
    target.record_type_icon = null;
    target.call_duration = null;
    target.call_time = null;
    target.phone_icon = null;

    // Detaching the listeners stops the row views from holding the anonymous listeners, which
    // reference the holder.
    voiceCallView.setOnClickListener(null);
    voiceCallView = null;
    videoCallView.setOnClickListener(null);
    videoCallView = null;
  }
}
