package com.solritor.phone.settings;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solritor.base.Cache;
import com.solritor.base.network.BaseRequest;
import com.solritor.base.network.BaseResponse;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.util.JumpUtil;
import com.solritor.base.util.StrUtil;
import com.solritor.fileupload.Constants;
import com.solritor.fileupload.FileUploadRequest;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.module.Account;
import com.solritor.phone.AppConstants;
import com.solritor.phone.IHApplication;
import com.solritor.phone.R;
import com.solritor.phone.account.AccountManager;
import com.solritor.phone.account.Header;
import com.solritor.phone.account.ILoginNet;
import com.solritor.phone.account.LoginActivity;
import com.solritor.phone.custom.view.ActionBarActivity;
import com.solritor.phone.main.net.IAccountNet;
import com.solritor.phone.main.net.RenameRequest;
import com.solritor.phone.util.InputUtil;
import com.solritor.phone.util.ProgressDialogUtil;
import com.solritor.phone.util.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * The account: its avatar (taken or picked, cropped by Header, uploaded as account_avatar) and
 * name, this device's name, About, and sign out.
 */
public class SettingsActivity extends ActionBarActivity implements View.OnClickListener, Header.HeaderSettingListener {

    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final String CAMERA_FILE = "avatar_camera.jpg";

    private ImageView settings_avatar;
    private TextView settings_name;
    private EditText settings_device_name;
    private Header header;
    /**
     * The cropped avatar, the file that is uploaded.
     */
    private File avatarFile;

    @Override
    protected int getContent() {
        return R.layout.activity_settings;
    }

    @Override
    protected String getAcivityTitle() {
        return getString(R.string.settings_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings_avatar = (ImageView) findViewById(R.id.settings_avatar);
        settings_name = (TextView) findViewById(R.id.settings_name);
        settings_device_name = (EditText) findViewById(R.id.settings_device_name);
        findViewById(R.id.settings_account).setOnClickListener(this);
        findViewById(R.id.settings_rename).setOnClickListener(this);
        findViewById(R.id.settings_about).setOnClickListener(this);
        findViewById(R.id.settings_sign_out).setOnClickListener(this);
        avatarFile = new File(getExternalCacheDir(), AppConstants.USER_HEADER_IMG);
        header = new Header(avatarFile, this);
        showAccount();
    }

    private void showAccount() {
        Account account = Account.read();
        if (account == null) {
            return;
        }
        settings_name.setText(TextUtils.isEmpty(account.account_name) ? account.name : account.account_name);
        int size = settings_avatar.getLayoutParams().width;
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(true)
                .dontAnimate()
                .error(R.mipmap.drawer_pics_avatar)
                .placeholder(R.mipmap.drawer_pics_avatar);
        Glide.with(this).load(StrUtil.generateUrl(account.avatar, size, size)).apply(options).into(settings_avatar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settings_account) {
            String[] items = {getString(R.string.settings_take_photo), getString(R.string.settings_pick_photo)};
            new AlertDialog.Builder(this).setTitle(R.string.settings_change_avatar).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        takePicture();
                    } else {
                        header.pickPicForHeader(SettingsActivity.this);
                    }
                }
            }).show();
        } else if (id == R.id.settings_rename) {
            rename();
        } else if (id == R.id.settings_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (id == R.id.settings_sign_out) {
            ProgressDialogUtil.showProgressDialog(this);
            BaseRequest request = new BaseRequest(transactions.createTransaction(), R.id.settings_sign_out);
            Cache.get(ILoginNet.class).signOut(request).enqueue(new Network.IHCallBack<BaseResponse>(request));
        }
    }

    private void takePicture() {
        // The camera app may be started only once this app holds the camera permission it declares.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        header.openCameraForHeader(this, new File(getExternalCacheDir(), CAMERA_FILE));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ToastUtil.show(getString(R.string.settings_permission_camera));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        header.onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * The crop is saved in avatarFile: it is uploaded as the account's avatar.
     */
    @Override
    public void onSuccess() {
        Account account = Account.read();
        if (account == null) {
            return;
        }
        ProgressDialogUtil.showProgressDialog(this);
        FileUploadRequest request = new FileUploadRequest(transactions.createTransaction(), R.id.settings_avatar);
        request.kind = Constants.KIND_ACCOUNT_AVATAR;
        request.source = Constants.SOURCE_ANDROID;
        request.url = ((IHApplication) getApplication()).getConfig().photoupload_api();
        request.sign = account.sign;
        request.file = avatarFile;
        Cache.get(IUploadTaskManager.class).upload(request);
    }

    @Override
    public void onFail() {
        ToastUtil.show(getString(R.string.settings_avatar_failed));
    }

    private void rename() {
        String name = settings_device_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(getString(R.string.settings_device_name_hint));
            return;
        }
        InputUtil.hideKeyboard(settings_device_name);
        ProgressDialogUtil.showProgressDialog(this);
        RenameRequest request = new RenameRequest(transactions.createTransaction(), R.id.settings_rename, name);
        Cache.get(IAccountNet.class).reName(name).enqueue(new Network.IHCallBack<BaseResponse>(request));
    }

    @Override
    protected void baseResponse(BaseResponse response) {
        ProgressDialogUtil.dismissProgressDialog();
        int view = response.request.view;
        if (view == R.id.settings_avatar) {
            // The server keeps the account's avatar url and serves the new picture there: a new
            // timeKey makes the image caches fetch it again.
            Account account = Account.read();
            String url = TextUtils.isEmpty(account.account_avatar) ? account.avatar : account.account_avatar;
            Cache.get(AccountManager.class).saveAccountInfo(newTimeKey(url), null);
            EventBus.getDefault().post(new NewHeaderEvent());
            showAccount();
            ToastUtil.show(getString(R.string.settings_avatar_done));
        } else if (view == R.id.settings_rename) {
            ToastUtil.show(TextUtils.isEmpty(response.message) ? getString(R.string.settings_rename_done) : response.message);
        } else if (view == R.id.settings_sign_out) {
            Cache.get(AccountManager.class).signOut();
            JumpUtil.jump(this, LoginActivity.class, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK});
        }
    }

    /**
     * The url with its timeKey query value (the last one, when there) set to now.
     */
    private static String newTimeKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String base = url.replaceAll("[?&]timeKey=\\d*$", "");
        return base + (base.contains("?") ? "&" : "?") + "timeKey=" + System.currentTimeMillis();
    }

    @Override
    protected void baseError(ErrorResponse errorResponse) {
        ProgressDialogUtil.dismissProgressDialog();
        super.baseError(errorResponse);
    }

    @Override
    protected void onDestroy() {
        ProgressDialogUtil.dismissProgressDialog();
        super.onDestroy();
    }
}
