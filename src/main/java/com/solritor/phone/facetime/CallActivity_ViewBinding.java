/*
 * Connects CallActivity to its call screen. The constructor finds each view by id under source,
 * puts it into the matching CallActivity field, and gives the clickable ones debounced listeners
 * that call the activity's handler methods. unbind undoes all of this, and only once. The private
 * View fields hold the clickable views only so that unbind can remove their listeners.
 */
package com.solritor.phone.facetime;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritor.facetime.render.HomentStreamRender;
import com.solritor.facetime.ui.RippleView;
import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity_ViewBinding;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallActivity_ViewBinding extends PhoneBaseActivity_ViewBinding {
  /**
   * Non-null from construction until unbind; nulling it marks the bindings as cleared.
   */
  private CallActivity target;
  private View view7f0900af;
  private View view7f0900aa;
  private View view7f0900ad;
  private View view7f0900a9;
  private View view7f0900ab;
  private View view7f0900ac;
  private View view7f0900ae;
  private View view7f090098;

  @UiThread
  public CallActivity_ViewBinding(CallActivity target) {
    // Without an explicit source, the whole window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallActivity_ViewBinding(final CallActivity target, View source) {
    // The base class binds its own fields first.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field when the id is missing or the view
    // has a different type.
    target.remote_gl_view = Utils.findRequiredViewAsType(source, R.id.remote_gl_view, "field 'remote_gl_view'", HomentStreamRender.class);
    target.self_gl_view = Utils.findRequiredViewAsType(source, R.id.self_gl_view, "field 'self_gl_view'", HomentStreamRender.class);
    target.contactor_top_name = Utils.findRequiredViewAsType(source, R.id.contactor_top_name, "field 'contactor_top_name'", TextView.class);
    target.contactor_top_avatar = Utils.findRequiredViewAsType(source, R.id.contactor_top_avatar, "field 'contactor_top_avatar'", CircleImageView.class);
    target.contactor_center_name = Utils.findRequiredViewAsType(source, R.id.contactor_center_name, "field 'contactor_center_name'", TextView.class);
    target.contactor_center_avatar = Utils.findRequiredViewAsType(source, R.id.contactor_center_avatar, "field 'contactor_center_avatar'", CircleImageView.class);
    // findRequiredView followed by castView is the same lookup split in two, so the uncast view
    // can also take the listener.
    view = Utils.findRequiredView(source, R.id.button_accept, "field 'button_accept' and method 'button_accept'");
    target.button_accept = Utils.castView(view, R.id.button_accept, "field 'button_accept'", ImageView.class);
    view7f0900af = view;
    // The debounced listener ignores further clicks until the main thread runs its posted reset,
    // so a quick double tap calls button_accept once. This holds across all debounced listeners,
    // not just this one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button_accept(p0);
      }
    });
    target.text_timing = Utils.findRequiredViewAsType(source, R.id.text_timing, "field 'text_timing'", TextView.class);
    // Every clickable view repeats this pattern: fill the field, keep the view, and forward the
    // tapped view to the handler as p0.
    view = Utils.findRequiredView(source, R.id.button_camera, "field 'button_camera' and method 'button_camera'");
    target.button_camera = Utils.castView(view, R.id.button_camera, "field 'button_camera'", ImageView.class);
    view7f0900aa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button_camera(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_hangup, "field 'button_hangup' and method 'button_hangup'");
    target.button_hangup = Utils.castView(view, R.id.button_hangup, "field 'button_hangup'", ImageView.class);
    view7f0900ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button_hangup(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_mic, "field 'button_mic' and method 'button_mic'");
    target.button_mic = Utils.castView(view, R.id.button_mic, "field 'button_mic'", ImageView.class);
    view7f0900a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button_mic(p0);
      }
    });
    target.contactor_center_wait = Utils.findRequiredViewAsType(source, R.id.contactor_center_wait, "field 'contactor_center_wait'", TextView.class);
    target.icon_remote_mic_off = Utils.findRequiredViewAsType(source, R.id.icon_remote_mic_off, "field 'icon_remote_mic_off'", ImageView.class);
    target.contactor_top_wait = Utils.findRequiredViewAsType(source, R.id.contactor_top_wait, "field 'contactor_top_wait'", TextView.class);
    // The handler name differs from the field: a tap here calls switch_camera.
    view = Utils.findRequiredView(source, R.id.button_switch_camera, "field 'button_switch_camera' and method 'switch_camera'");
    target.button_switch_camera = Utils.castView(view, R.id.button_switch_camera, "field 'button_switch_camera'", ImageView.class);
    view7f0900ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switch_camera(p0);
      }
    });
    // A tap here calls switch_speaker.
    view = Utils.findRequiredView(source, R.id.button_switch_speaker, "field 'button_switch_speaker' and method 'switch_speaker'");
    target.button_switch_speaker = Utils.castView(view, R.id.button_switch_speaker, "field 'button_switch_speaker'", ImageView.class);
    view7f0900ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switch_speaker(p0);
      }
    });
    // These five views are bound as plain View, with no cast and no listener.
    target.view_bottom_area = Utils.findRequiredView(source, R.id.view_bottom_area, "field 'view_bottom_area'");
    target.view_local_video_area = Utils.findRequiredView(source, R.id.view_local_video_area, "field 'view_local_video_area'");
    target.view_remote_video_area = Utils.findRequiredView(source, R.id.view_remote_video_area, "field 'view_remote_video_area'");
    target.view_contactor_top = Utils.findRequiredView(source, R.id.view_contactor_top, "field 'view_contactor_top'");
    target.view_contactor_center = Utils.findRequiredView(source, R.id.view_contactor_center, "field 'view_contactor_center'");
    // Kept as a plain View yet still clickable; a tap calls button_switch_to_audio.
    view = Utils.findRequiredView(source, R.id.view_switch_to_audio, "field 'view_switch_to_audio' and method 'button_switch_to_audio'");
    target.view_switch_to_audio = view;
    view7f0900ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.button_switch_to_audio(p0);
      }
    });
    // A tap anywhere on view_window calls onClickViewWindow.
    view = Utils.findRequiredView(source, R.id.view_window, "field 'view_window' and method 'onClickViewWindow'");
    target.view_window = view;
    view7f090098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewWindow(p0);
      }
    });
    target.view_ripple = Utils.findRequiredViewAsType(source, R.id.view_ripple, "field 'view_ripple'", RippleView.class);
  }

  @Override
  public void unbind() {
    CallActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity no longer holds its views, and code that still reads these fields
    // gets null.
    target.remote_gl_view = null;
    target.self_gl_view = null;
    target.contactor_top_name = null;
    target.contactor_top_avatar = null;
    target.contactor_center_name = null;
    target.contactor_center_avatar = null;
    target.button_accept = null;
    target.text_timing = null;
    target.button_camera = null;
    target.button_hangup = null;
    target.button_mic = null;
    target.contactor_center_wait = null;
    target.icon_remote_mic_off = null;
    target.contactor_top_wait = null;
    target.button_switch_camera = null;
    target.button_switch_speaker = null;
    target.view_bottom_area = null;
    target.view_local_video_area = null;
    target.view_remote_video_area = null;
    target.view_contactor_top = null;
    target.view_contactor_center = null;
    target.view_switch_to_audio = null;
    target.view_window = null;
    target.view_ripple = null;

    // Listeners come off the eight clickable views, so the target they captured can no longer be
    // called from them.
    view7f0900af.setOnClickListener(null);
    view7f0900af = null;
    view7f0900aa.setOnClickListener(null);
    view7f0900aa = null;
    view7f0900ad.setOnClickListener(null);
    view7f0900ad = null;
    view7f0900a9.setOnClickListener(null);
    view7f0900a9 = null;
    view7f0900ab.setOnClickListener(null);
    view7f0900ab = null;
    view7f0900ac.setOnClickListener(null);
    view7f0900ac = null;
    view7f0900ae.setOnClickListener(null);
    view7f0900ae = null;
    view7f090098.setOnClickListener(null);
    view7f090098 = null;

    // The base class clears its fields last, in reverse of the constructor's order.
    super.unbind();
  }
}
