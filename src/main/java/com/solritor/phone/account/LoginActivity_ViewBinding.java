/*
 * Binds LoginActivity's four view fields by ID after the base class binds its own fields, and
 * clears them again in unbind. Each lookup throws if its view is missing or has another type, and
 * the error message names the field.
 */
package com.solritor.phone.account;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity_ViewBinding;
import com.solritor.phone.custom.view.DrawableRightEditText;

public class LoginActivity_ViewBinding extends PhoneBaseActivity_ViewBinding {
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The window's decor view is the search root, so the layout must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    target.account_email = Utils.findRequiredViewAsType(source, R.id.account_email, "field 'account_email'", EditText.class);
    target.account_password = Utils.findRequiredViewAsType(source, R.id.account_password, "field 'account_password'", DrawableRightEditText.class);
    target.btn_login = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btn_login'", Button.class);
    target.tv_terms_service = Utils.findRequiredViewAsType(source, R.id.tv_terms_service, "field 'tv_terms_service'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // target is cleared by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.account_email = null;
    target.account_password = null;
    target.btn_login = null;
    target.tv_terms_service = null;

    // This class clears its own fields before the base class unbinds.
    super.unbind();
  }
}
