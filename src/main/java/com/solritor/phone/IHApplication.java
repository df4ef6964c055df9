/*
 * Sets up process-wide services when the app starts. It builds Config, initialises the process
 * manager, shared preferences, account storage and the upload database, then sets the run mode and
 * the Retrofit client. Every request gets locale and timezone headers. It then registers a
 * connectivity receiver and tracks activities. Outside the main process it also starts the call
 * client, which opens CallActivity for incoming calls that are not from a camera. A
 * session-invalid event signs the user out and restarts the app at the login screen.
 */
package com.solritor.phone;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.solritor.base.BaseApplication;
import com.solritor.base.Cache;
import com.solritor.base.Config;
import com.solritor.base.Constants;
import com.solritor.base.RUNMODE;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.infra.SharedPreManager;
import com.solritor.base.infra.StorageInfra;
import com.solritor.base.network.ErrorResponse;
import com.solritor.base.network.Network;
import com.solritor.base.process.ProcessManager;
import com.solritor.base.util.JumpUtil;
import com.solritor.base.util.SystemUtil;
import com.solritor.facetime.webrtc.ClientsManager;
import com.solritor.fileupload.db.DBManager;
import com.solritor.module.Contactor;
import com.solritor.module.Record;
import com.solritor.phone.account.AccountManager;
import com.solritor.phone.account.LoginActivity;
import com.solritor.phone.facetime.CallActivity;
import com.solritor.phone.receiver.NetBroadcastReceiver;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IHApplication extends BaseApplication implements Application.ActivityLifecycleCallbacks {
    private final String TAG = IHApplication.class.getName();
    /**
     * Kept in a field so onTerminate can unregister the same instance it registered.
     */
    private NetBroadcastReceiver netWorkStateReceiver;
    private Config config;
    /**
     * The last resumed activity; it is cleared only when that same activity is destroyed, and may
     * be null.
     */
    private Activity currentActivity;


    @Override
    public void onCreate() {
        super.onCreate();
        LogInfra.Log.d(TAG, "App onCreate ...");
        // Must come before initBase, which reads run_mode and the API domain from this object.
        config = new Config(this);

        // 进程初始化
        ProcessManager.getInstance().init(this);

        init();
        initBase();
        registerReceiver();
        registerActivityLifecycleCallbacks(this);

        // Only processes other than the main one set up the call client, with Android as the
        // contactor type.
        if (!SystemUtil.isMainProcess(this)) {
            ClientsManager.getInstance().init(getContext(), Contactor.ContactorType.Android, false, new ClientsManager.CallHandler() {
                @Override
                public Record.RecordStatus checkStatus(Record.CallType callType) {
                    // Camera calls are reported as silent and open no screen; every other call
                    // type returns a null status here.
                    if (callType == Record.CallType.camera) {
                        return Record.RecordStatus.silent;
                    }
                    return null;
                }
                @Override
                public void OnCallComing(Record.CallType callType) {
                    if (callType != Record.CallType.camera) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
                        // Application context, not from an activity.
                        JumpUtil.jump(IHApplication.this, CallActivity.class, new int[]{Intent.FLAG_ACTIVITY_NEW_TASK});
                    }
                }
            });
        }
    }

    private void init() {
        //初始化存储
        SharedPreManager.getInstance().init(this, null, "com.solritor.share.phone");
        StorageInfra.init("solritor.account");
        DBManager.getInstance().init(this);
    }

    private void initBase() {
        // Starts as "pr" and is replaced only by a non-empty config.run_mode; valueOf throws
        // IllegalArgumentException if the text matches no RUNMODE constant.
        RUNMODE.current = RUNMODE.valueOf("pr");
        if (!TextUtils.isEmpty(config.run_mode)) {
            RUNMODE.current = RUNMODE.valueOf(config.run_mode);
        }

        //初始化网络相关
        Network.initRetrofit(config.domain_api(), !RUNMODE.is_production(), new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Adds the current default locale on each request, so a device set to US English
                // in New York sends "US", "en" and "America/New_York".
                Request.Builder builder = request.newBuilder()
                        .addHeader("country", Locale.getDefault().getCountry())
                        .addHeader("launguage", Locale.getDefault().getLanguage())
                        .addHeader("timezone", TimeZone.getDefault().getID());
                return chain.proceed(builder.build());
            }
        }, Constants.NETWORK_CALL_TIMEOUT_SECS);
    }

    private void registerReceiver() {
        netWorkStateReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens only for connectivity changes; NetBroadcastReceiver decides what to do with
        // them.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver, filter);
    }

    private void unRegisterReceiver(){
        // Skips the unregister call if registerReceiver never ran, because unregistering an
        // unknown receiver throws IllegalArgumentException.
        if(netWorkStateReceiver !=null){
            unregisterReceiver(netWorkStateReceiver);
        }
    }

    public Config getConfig() {
        return config;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Set on resume and cleared on destroy, so after a pause it still points at the last
        // resumed activity.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compares before clearing, so a background activity being destroyed does not drop the
        // activity that is still on screen.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    //session失效时退出登录，并跳转到登录页重新登录
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSessionInvalidEvent(ErrorResponse.SessionInvalidEvent event) {
        LogInfra.Log.i(TAG, "Session无效，重新登录");
        // Signs out before the jump; CLEAR_TASK with NEW_TASK empties the back stack, so Back
        // cannot return to screens that used the dead session.
        Cache.get(AccountManager.class).signOut();
        Bundle bundle = new Bundle();
        bundle.putBoolean("loginagain", true);
        JumpUtil.jump(getContext(), LoginActivity.class, bundle, new int[]{Intent.FLAG_ACTIVITY_CLEAR_TASK, Intent.FLAG_ACTIVITY_NEW_TASK});
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this unregistration runs
        // only in emulated process environments.
        super.onTerminate();
        LogInfra.Log.d(TAG, "onTerminate");
        unRegisterReceiver();
    }
}
