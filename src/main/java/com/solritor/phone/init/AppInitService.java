/*
 * An IntentService that posts an InitEnvent tagged "InitService" to the default EventBus, on the
 * service's worker thread, for each intent it handles.
 */
package com.solritor.phone.init;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class AppInitService extends IntentService {

    public AppInitService(String name) {
        super("InitService");
    }

    public AppInitService() {
        this("InitService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        EventBus.getDefault().post(new InitEnvent("InitService"));
    }
}
