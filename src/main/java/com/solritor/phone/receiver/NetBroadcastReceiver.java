package com.solritor.phone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.WiFiUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by IHApplication for CONNECTIVITY_ACTION; posts the network's current state as a
 * NetworkStateChangeEvent. Registration itself delivers the sticky broadcast once.
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "NetBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean available = WiFiUtil.isNetworkAvailable(context);
        LogInfra.Log.i(TAG, "network available: " + available);
        EventBus.getDefault().post(new NetworkStateChangeEvent(available));
    }
}
