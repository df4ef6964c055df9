/*
 * Login screen. It checks that email and password are filled, asks for READ_PHONE_STATE through
 * the generated dispatcher, and posts a LoginRequest. The LoginResponse arrives as a main-thread
 * event; there the device info, account and session are stored before the app moves to
 * MainActivity. Errors arrive through baseError, which also closes the progress dialog. A re-login
 * launch skips the notification prompt.
 */
package com.solritor.phone.account;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.solritor.base.Cache;
import com.solritor.base.infra.StorageInfra;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.JumpUtil;
import com.solritor.module.Device;
import com.solritor.phone.R;
import com.solritor.phone.base.PhoneBaseActivity;
import com.solritor.phone.custom.view.DrawableRightEditText;
import com.solritor.phone.main.ui.MainActivity;
import com.solritor.phone.util.NotificationsUtil;
import com.solritor.phone.util.ProgressDialogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LoginActivity extends PhoneBaseActivity implements TextWatcher {

    /**
     * Boolean extra; when it is true, a successful login goes straight to MainActivity without the
     * notification prompt.
     */
    public static final String INTENT_EXTRA_LOGINAGAIN = "loginagain";

    @BindView(R.id.account_email)
    EditText account_email;
    @BindView(R.id.account_password)
    DrawableRightEditText account_password;
    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.tv_terms_service)
    TextView tv_terms_service;


    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields report to afterTextChanged, which switches the login button's style.
        account_email.addTextChangedListener(this);
        account_password.addTextChangedListener(this);
        // fromHtml colors only the "Terms of service" phrase; tapping it is handled by
        // onClickService.
        tv_terms_service.setText(Html.fromHtml("Login means agree with the <font color='#2A81FF'>Terms of service</font>"));
    }


    /**
     * Runs onGranted immediately when the permission is already held; otherwise it runs only after
     * the permission result comes back granted.
     */
    public void login(View view) {
        LoginActivityPermissionsDispatcher.onGrantedWithPermissionCheck(this);
    }


    /**
     * 服务条款
     */
    public void onClickService(View v) {
        Uri uri = Uri.parse("https://www.vendor.example/support/padprivacy/");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    /**
     * 检查权限成功
     */
    @NeedsPermission({
            Manifest.permission.READ_PHONE_STATE
    })
    void onGranted() {
        String email = account_email.getText().toString();
        String password = account_password.getText().toString();

        if ((!TextUtils.isEmpty(email)) && (!TextUtils.isEmpty(password))) {
            ProgressDialogUtil.showProgressDialog(LoginActivity.this);
            LoginRequest loginRequest = new LoginRequest(transactions.createTransaction(), email, password);
            Cache.get(ILoginNet.class).signIn(loginRequest).enqueue(new Network.IHCallBack<>(loginRequest));
        }

    }

    @OnShowRationale({
            Manifest.permission.READ_PHONE_STATE
    })
    void requestPhoneStatePermission(PermissionRequest request) {
        // No explanation is shown; the request goes straight to the system permission dialog.
        request.proceed();
    }

    @OnPermissionDenied({
            Manifest.permission.READ_PHONE_STATE
    })
    void onDeniedForPhoneState() {
        // Shows the same toast as onNeverAskForPhoneState, and no login request is sent.
        Toast.makeText(this, getString(R.string.permission_phone), Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({
            Manifest.permission.READ_PHONE_STATE
    })
    void onNeverAskForPhoneState() {
        Toast.makeText(this, getString(R.string.permission_phone), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets the dispatcher call onGranted or one of the denial
        // handlers.
        LoginActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void baseError(ErrorResponse response) {
        super.baseError(response);
        ProgressDialogUtil.dismissProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(LoginResponse response) {
        ProgressDialogUtil.dismissProgressDialog();

        // device信息从cache中读取回来
        Device device = Device.read();
        // On the first login no Device is stored yet, so an Android-type Device with null fields
        // is created before uuid and models are filled in.
        if (device == null) {
            device = new Device(Device.DeviceType.Android, null,
                    null, null, null);
        }
        // The server's client value becomes the stored device uuid.
        device.uuid = response.client;
        device.models = response.models;

        device.write();

        // The account takes email and password from the input fields as they read now, and the
        // profile fields from the response.
        StorageInfra.put(response.toAccount(
                account_email.getText().toString(), account_password.getText().toString()));
        StorageInfra.put(response.toSession());

        // On re-login the app returns to MainActivity and skips the notification check.
        if (getIntent().getBooleanExtra(INTENT_EXTRA_LOGINAGAIN, false)) {
            JumpUtil.jump(LoginActivity.this ,MainActivity.class,true);
            // 重新登录，不再弹通知权限框
            return;
        }

        // 弹出通知权限框
        if (!NotificationsUtil.isNotificationEnabled(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.permission_notice));
            builder.setNegativeButton(getString(R.string.negative_hint), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    JumpUtil.jump(LoginActivity.this ,MainActivity.class,true);
                }
            });
            builder.setPositiveButton(getString(R.string.positive_hint), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                    JumpUtil.jump(LoginActivity.this ,MainActivity.class,true);
                }
            });
            builder.show();
            return;
        }

        // Notifications are already enabled, so the app moves on directly.
        JumpUtil.jump(LoginActivity.this ,MainActivity.class,true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // This check trims both fields, so input of only spaces shows the inactive style, but
        // onGranted still accepts it.
        if (!TextUtils.isEmpty(account_email.getText().toString().trim()) && !TextUtils.isEmpty(account_password.getText().toString().trim())) {
            btn_login.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            btn_login.setBackgroundResource(R.drawable.shape_btn_login_inactive);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog so it does not outlive the activity if the activity is destroyed while
        // a request is pending.
        ProgressDialogUtil.dismissProgressDialog();
    }
}
