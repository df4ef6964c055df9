/*
 * Keeps an AWS IoT MQTT connection alive from a periodic timer and hands incoming payloads to
 * PushManager. Each run() reconnects when no connect attempt has got past the keystore yet, or
 * when the callback reported ConnectionLost and its grace deadline has passed. Once the callback
 * reports Connected, run() subscribes to the topic named by the stored device uuid. The status,
 * the subscribed flag and the deadline are written on the MQTT callback thread and read on the
 * timer thread. connect() reads the static endpoint, so no connection can succeed until that is
 * set.
 */
package com.solritor.facetime.iot;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttManager;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos;
import com.solritor.base.infra.LogInfra;
import com.solritor.base.service.CommonTimerTask;
import com.solritor.module.Device;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.UUID;

public class LinkTimerTask extends CommonTimerTask {

    private static final String TAG = "LinkTimerTask";
    private static final int SCHEDULE_INTERVAL = 2 * 1000;
    private static final int SCHEDULE_DELAY = 5 * 1000;
    private static final int SCHEDULE_RECONNECT_TIMEOUT = 5 * 1000;

    public static Endpoint endpoint;

    /**
     * Any status other than Connected clears this flag, so the next tick subscribes again after a
     * reconnect.
     */
    private volatile boolean subscribed;
    private boolean first_connected;
    private volatile AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus status;
    /**
     * Earliest time, in epoch milliseconds, at which run() may rebuild the manager after
     * ConnectionLost.
     */
    private volatile long connect_lost_time;
    private AWSIotMqttManager manager;

    public LinkTimerTask() {
    }

    @Override
    public void onStartCommand(Context context) {

    }

    @Override
    public void run() {
        // Example: a loss at time t gives a deadline of t+5000. Ticks every 2000 ms skip
        // reconnecting until the first tick after t+5000, which builds a new manager. Other
        // states, such as Reconnecting, never take this path.
        if (!first_connected || (status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost && System.currentTimeMillis() > connect_lost_time)) {
            try {
                connect();
            } catch (Exception ex) {
                LogInfra.Log.w(TAG, ex);
            }
        }
        if (!subscribed && status == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            try {
                subscribe();
            } catch (Exception ex) {
                LogInfra.Log.w(TAG, ex);
            }
        }
    }

    private void connect() {
        LogInfra.Log.w(TAG, "LinkService connect()");
        // The previous manager is disconnected first, so its auto-reconnect stops.
        if (manager != null) {
            manager.disconnect();
        }
        // Each manager gets a fresh random client id, so a rebuilt manager does not reuse the
        // previous client id.
        manager = new AWSIotMqttManager(UUID.randomUUID().toString(), endpoint.IOT_ENDPOINT);
        manager.setKeepAlive(10);
        manager.setAutoReconnect(true);

        // The keystore is read from the class path. For example, a keystore name of abc gives
        // /assets/abc.bks.
        String keystorePath = "/assets/" + endpoint.IOT_KEYSTORE_NAME + ".bks";
        InputStream keyStoreStream = getClass().getResourceAsStream(keystorePath);
        KeyStore keystore = AWSIotKeystoreHelper.getIotKeystore(endpoint.IOT_CERTIFICATE_ID, keyStoreStream, endpoint.IOT_KEYSTORE_PASSWORD);
        // Set only after the keystore has loaded. If anything above throws, the flag stays false
        // and the next tick retries from scratch.
        first_connected = true;
        manager.connect(keystore, new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus currentState, final Throwable throwable) {
                LogInfra.Log.w(TAG, "throwable = " + throwable);
                LogInfra.Log.w(TAG, "lastStatus = " + status + " ;currentState = " + currentState);
                // Runs on the MQTT client's callback thread, which is why these fields are
                // volatile.
                status = currentState;
                if (status == AWSIotMqttClientStatus.ConnectionLost) {
                    connect_lost_time = System.currentTimeMillis() + SCHEDULE_RECONNECT_TIMEOUT;
                    LogInfra.Log.w(TAG, "LinkService connect_lost_time = " + connect_lost_time);
                }
                if (status != AWSIotMqttClientStatus.Connected) {
                    subscribed = false;
                }
            }
        });
    }

    private void subscribe() {
        LogInfra.Log.w(TAG, "LinkService subscribe()");
        Device device = Device.read();
        // With no stored device or an empty uuid, it returns without marking subscribed, so every
        // later tick tries again.
        if (device == null || TextUtils.isEmpty(device.uuid)) {
            return;
        }
        LogInfra.Log.w(TAG, "device.uuid = " + device.uuid);
        manager.subscribeToTopic(device.uuid, AWSIotMqttQos.QOS0, new AWSIotMqttNewMessageCallback() {
            @Override
            public void onMessageArrived(final String topic, final byte[] payload) {
                LogInfra.Log.w(TAG, "onMessageArrived()---topic = " + topic);
                handle(payload);
            }
        });
        // Set as soon as the subscribe request is issued, not when the broker confirms it.
        subscribed = true;
    }

    private void handle(byte[] payload) {
        try {
            // The payload is decoded as UTF-8. Decoding and dispatch errors are logged and the
            // message is dropped.
            String msg = new String(payload, "UTF-8");
            LogInfra.Log.w(TAG, "LinkService handle() msg = " + msg);
            PushManager.getInstance().handleMsg(msg);
        } catch (Exception ex) {
            LogInfra.Log.w(TAG, ex);
        }
    }

    @Override
    public long getDelay() {
        // 5000 ms before the first run, then a run every 2000 ms, as returned to CommonTimerTask.
        return SCHEDULE_DELAY;
    }

    @Override
    public long getPeriod() {
        return SCHEDULE_INTERVAL;
    }

    @Override
    public void onDestroy() {
        // Only the manager is disconnected; the flags and status keep their last values.
        if (manager != null) {
            manager.disconnect();
        }
    }
}
