/*
 * Binds ActionBarActivity's toolbar on top of the base activity's bindings and clears it again on
 * unbind. The one-argument constructor searches the whole window's decor view.
 */
package com.solritor.phone.custom.view;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.Utils;

import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity_ViewBinding;

/**
 * Binds the toolbar of ActionBarActivity; subclass bindings extend this one.
 */
public class ActionBarActivity_ViewBinding extends PhoneBaseActivity_ViewBinding {
  private ActionBarActivity target;

  @UiThread
  public ActionBarActivity_ViewBinding(ActionBarActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActionBarActivity_ViewBinding(ActionBarActivity target, View source) {
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ActionBarActivity target = this.target;
    // A second unbind throws, because the first one nulls target. The parent's unbind runs last,
    // after this level's field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    super.unbind();
  }
}
