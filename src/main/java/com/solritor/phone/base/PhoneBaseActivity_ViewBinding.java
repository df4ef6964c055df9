/*
 * Wires the error panel's click to PhoneBaseActivity.onClickRetry and removes that wiring on
 * unbind. The one-argument constructor searches the activity's decor view for the panel, and each
 * binding may be unbound only once.
 */
package com.solritor.phone.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritor.phone.R;

public class PhoneBaseActivity_ViewBinding implements Unbinder {
  private PhoneBaseActivity target;

  /**
   * Kept so unbind can remove the listener set on this view.
   */
  private View view7f080028;

  @UiThread
  public PhoneBaseActivity_ViewBinding(PhoneBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhoneBaseActivity_ViewBinding(final PhoneBaseActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent; the string names the bound method in that error message.
    view = Utils.findRequiredView(source, R.id.activity_base_error, "method 'onClickRetry'");
    view7f080028 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap triggers
    // one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRetry(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f080028.setOnClickListener(null);
    view7f080028 = null;
  }
}
