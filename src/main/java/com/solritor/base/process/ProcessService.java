package com.solritor.base.process;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.JsonUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs in the app's second process; a message handed to it is posted there.
 */
public class ProcessService extends Service {
    public static final String EXTRA_MESSAGE = "process_message";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE);
        if (json != null) {
            try {
                EventBus.getDefault().post(JsonUtil.fromJson(json, ProcessMessage.class).payload());
            } catch (ClassNotFoundException e) {
                LogInfra.Log.w(ProcessService.class.getSimpleName(), e);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
