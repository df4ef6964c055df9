/*
 * Passes each message to a Callback held only weakly, so queued messages do not keep it reachable.
 * After the Callback is collected, messages are still taken off the queue but ignored.
 */
package com.solritor.base.weak;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    private WeakReference<Handler.Callback> callbackReference;

    /**
     * Binds to the calling thread's Looper, as the Handler constructor without a looper does.
     */
    public WeakHandler(Callback callback) {
        callbackReference = new WeakReference<>(callback);
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        callbackReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = callbackReference.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

}
