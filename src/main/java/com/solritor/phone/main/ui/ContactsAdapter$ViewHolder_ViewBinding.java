/*
 * Connects a ContactsAdapter.ViewHolder to its item view: the constructor looks up R.id.imageview
 * in the source view and stores it in contacter_icon, and unbind later clears that field and drops
 * the held target.
 */
package com.solritor.phone.main.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solritor.phone.R;
import com.solritor.phone.custom.view.BorderCircleImageView;

public class ContactsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ContactsAdapter.ViewHolder target;

  @UiThread
  public ContactsAdapter$ViewHolder_ViewBinding(ContactsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.contacter_icon = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'contacter_icon'", BorderCircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsAdapter.ViewHolder target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contacter_icon = null;
  }
}
