/*
 * Clears the signed-in state and edits the stored account profile, both through StorageInfra.
 * signOut does its clearing on a new background thread and returns before the session, cookies,
 * image disk cache and upload login flag are gone. Callers get no completion signal from it.
 * saveAccountInfo runs on the caller's thread and only changes fields of an Account that is
 * already stored.
 */
package com.solritor.phone.account;

import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.solritor.base.Cache;
import com.solritor.base.cookie.Cookie;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.infra.StorageInfra;
import com.solritor.fileupload.manager.IUploadTaskManager;
import com.solritor.module.Account;
import com.solritor.module.Session;
import com.solritor.phone.IHApplication;

public class AccountManager {

    private static final String TAG = AccountManager.class.getName();

    public void signOut() {
        // Glide's clearDiskCache must run off the main thread, and this worker thread meets that
        // requirement.
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean delSession = StorageInfra.remove(Session.class);
                LogInfra.Log.w(TAG, "signOut 清除session ? =" + delSession);
                boolean delCookies = StorageInfra.remove(Cookie.class);
                LogInfra.Log.w(TAG, "signOut 清除cookies ？= " + delCookies);

                Glide.get(IHApplication.getContext()).clearDiskCache();
                LogInfra.Log.w(TAG, "signOut 清除本地缓存图片");

                // 上传任务管理类设置非登录状态
                Cache.get(IUploadTaskManager.class).setLogin(false);

                StorageInfra.destroy("solritor.account");
                StorageInfra.destroy("solritor.tablet");
            }
        }).start();
    }

    public void saveAccountInfo(String avatar, String alias) {
        Account account = StorageInfra.get(Account.class);
        // With no stored account there is nothing to edit, so the change is dropped without
        // creating a new Account.
        if (account == null) {
            return;
        }

        // A null or empty argument keeps the existing value, so saveAccountInfo(null, "Ann")
        // changes only account_name.
        if (!TextUtils.isEmpty(avatar)) {
            account.account_avatar = avatar;
            // The home header reads avatar.
            account.avatar = avatar;
        }

        if (!TextUtils.isEmpty(alias)) {
            account.account_name = alias;
        }

        // Writes the edited fields back to storage.
        StorageInfra.put(account);
    }

}
