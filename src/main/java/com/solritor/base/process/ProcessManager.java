package com.solritor.base.process;

import android.content.Context;
import android.content.Intent;

import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.JsonUtil;
import com.solritor.base.util.SystemUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Carries ProcessMessages into the app's second process (ProcessService, android:process).
 */
public class ProcessManager {
    private static final String TAG = ProcessManager.class.getSimpleName();
    private static final ProcessManager instance = new ProcessManager();
    private Context context;
    private boolean mainProcess;

    public static ProcessManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        mainProcess = SystemUtil.isMainProcess(context);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void startChildProcess() {
        context.startService(new Intent(context, ProcessService.class));
    }

    @Subscribe
    public void onProcessMessage(ProcessMessage message) {
        if (mainProcess) {
            context.startService(new Intent(context, ProcessService.class)
                    .putExtra(ProcessService.EXTRA_MESSAGE, JsonUtil.toJson(message)));
            return;
        }
        try {
            EventBus.getDefault().post(message.payload());
        } catch (ClassNotFoundException e) {
            LogInfra.Log.w(TAG, e);
        }
    }
}
