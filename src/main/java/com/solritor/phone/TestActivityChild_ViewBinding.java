/*
 * Binds TestActivityChild by first running TestActivity_ViewBinding for the shared fields and
 * listener. It then sets its own click listener on btn_jump, which replaces the parent's listener
 * and calls onClickViewWindow. unbind clears its own state before the parent's.
 */
package com.solritor.phone;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestActivityChild_ViewBinding extends TestActivity_ViewBinding {
  private TestActivityChild target;

  private View view2131230787;

  @UiThread
  public TestActivityChild_ViewBinding(TestActivityChild target) {
    // Uses the window's decor view as the root to search, so views anywhere in the layout are
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivityChild_ViewBinding(final TestActivityChild target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_jump, "method 'onClickViewWindow'");
    view2131230787 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewWindow(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target was set to null by the first.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removes the listener so the view no longer holds a reference to the finished activity.
    view2131230787.setOnClickListener(null);
    view2131230787 = null;

    super.unbind();
  }
}
