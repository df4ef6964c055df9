/*
 * Binds TestActivity's contentArea field and sets a click listener on btn_jump. The listener
 * forwards to onClickViewWindow. unbind undoes both and then calls the PhoneBaseActivity binding's
 * unbind.
 */
package com.solritor.phone;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solritor.phone.base.PhoneBaseActivity_ViewBinding;

public class TestActivity_ViewBinding extends PhoneBaseActivity_ViewBinding {
  private TestActivity target;

  private View view2131230787;

  @UiThread
  public TestActivity_ViewBinding(TestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Fails at bind time if the layout has no R.id.content view of type LinearLayout.
    target.contentArea = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentArea'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_jump, "method 'onClickViewWindow'");
    view2131230787 = view;
    // DebouncingOnClickListener drops clicks that follow too quickly, so a double tap runs the
    // jump only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewWindow(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local variable so the field can be cleared before contentArea is set to null on
    // the activity.
    TestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentArea = null;

    view2131230787.setOnClickListener(null);
    // Dropping the view reference lets the layout be freed after unbind.
    view2131230787 = null;

    super.unbind();
  }
}
