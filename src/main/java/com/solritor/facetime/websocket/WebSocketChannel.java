/*
 * Wraps WebSocketClientAndroid in a state machine that buffers outgoing JSON until the socket
 * opens and reposts the client's callbacks onto the given Handler's thread. connect() starts from
 * NEW and opens a socket. Sends made before the open callback are queued; that callback sets
 * REGISTERED and flushes the queue in order. Errors, incoming text and closes reach
 * WebSocketChannelEvents, with ERROR and CLOSED each reported once per entry into that state.
 * disconnect() closes the socket, sets CLOSED and can block briefly until the close callback
 * fires.
 */
package com.solritor.facetime.websocket;

import android.os.Handler;
import android.util.Log;

import com.solritor.base.cookie.Cookie;
import com.solritor.base.util.JsonUtil;
import com.solritor.module.Device;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class WebSocketChannel {
    private static final String TAG = "websocket";

    private static final int CLOSE_TIMEOUT = 1000;

    private WebSocketClientAndroid ws;
    private WebSocketObserver wsObserver;
    private String wsServerUrl;
    private WebSocketConnectionState state;
    /**
     * closeEvent is guarded by this lock; onClose sets it and notifies, so a waiting
     * disconnect(true) can return before its timeout.
     */
    private final Object closeEventLock = new Object();
    private boolean closeEvent;
    private final WebSocketChannelEvents events;

    private final Handler handler;

    /**
     * Holds serialized messages sent while NEW or CONNECTED; it is drained in insertion order once
     * the socket opens, and emptied by clearMsg().
     */
    private final LinkedList<String> wsSendQueue;


    public WebSocketChannel(Handler handler, WebSocketChannelEvents events) {
        this.handler = handler;
        this.events = events;
        wsSendQueue = new LinkedList<>();
        state = WebSocketConnectionState.NEW;
    }

    public WebSocketConnectionState getState() {
        return this.state;
    }

    public void clearMsg() {
        wsSendQueue.clear();
    }

    public void connect(String wsUrl) {
        // Only a fresh channel can connect; after CLOSED or ERROR this returns, so reconnecting
        // needs a new instance.
        if (state != WebSocketConnectionState.NEW) {
            Log.e(TAG, "WebSocket is already connected.");
            return;
        }
        this.wsServerUrl = wsUrl;
        this.closeEvent = false;

        Log.d(TAG, "Connecting WebSocket to: " + wsUrl);
        this.ws = new WebSocketClientAndroid();
        wsObserver = new WebSocketObserver();
        Map<String, String> headers = new HashMap<>();
        headers.put("uuid", Device.read().uuid);
        Cookie cookie = Cookie.read();
        // Each cookie value is followed by ";", so the values "a=1" and "b=2" yield the header
        // "a=1;b=2;".
        StringBuffer buffer = new StringBuffer();
        for (String ck : cookie.cookies.values()) {
            buffer.append(ck);
            buffer.append(";");
        }
        headers.put("cookie", buffer.toString());

        try {
            this.ws.connect(new URI(wsUrl), headers, wsObserver);
        } catch (URISyntaxException e) {
            // A malformed URL never reaches the client; the error is posted to the handler, which
            // moves the state to ERROR.
            this.reportError("URI error: " + e.getMessage());
        }

    }

    public void sendMsg(String type, Object data) {
        sendMsg(new WebSocketMsg(type, data));
    }

    public void sendMsg(Object data) {
        // Both overloads end here: the object, for example a WebSocketMsg holding type and data,
        // is serialized to JSON and then routed by the current state.
        String msg = JsonUtil.toJson(data);
        send(msg);
    }

    /**
     * Before registration the message is queued; in ERROR or CLOSED it is logged and dropped; only
     * REGISTERED writes it straight to the socket.
     */
    private void send(String message) {
        switch (this.state) {
            case NEW:
            case CONNECTED:
                Log.d(TAG, "WS ACC: " + message);
                this.wsSendQueue.add(message);
                return;
            case ERROR:
            case CLOSED:
                Log.e(TAG, "WebSocket send() in error or closed state : " + message);
                return;
            case REGISTERED:
                Log.d(TAG, "C->WSS: " + message);
                this.ws.sendTextMessage(message);
        }
    }


    public void disconnect(boolean waitForComplete) {
        Log.d(TAG, "Disconnect WebSocket. State: " + this.state);
        // REGISTERED is stepped down to CONNECTED so the branch below treats it like an open
        // socket and tears it down; a socket still opening (NEW after connect) is torn down too.
        if (this.state == WebSocketConnectionState.REGISTERED) {
            this.state = WebSocketConnectionState.CONNECTED;
        }

        // && binds tighter than ||, so NEW qualifies only once connect() has created the client,
        // while CONNECTED and ERROR qualify without that null check.
        if (this.state == WebSocketConnectionState.CONNECTED || this.state == WebSocketConnectionState.ERROR
                || this.state == WebSocketConnectionState.NEW && this.ws != null) {
            this.ws.disconnect();
            // State becomes CLOSED here, so a later onClose callback finds CLOSED and does not
            // fire onWebSocketClose for a local disconnect.
            this.state = WebSocketConnectionState.CLOSED;
            if (waitForComplete) {
                synchronized (this.closeEventLock) {
                    // The break ends the loop after one wait of up to CLOSE_TIMEOUT (1000 ms),
                    // whether onClose notified or the time ran out; only an interrupt goes round
                    // again.
                    while (!this.closeEvent) {
                        try {
                            this.closeEventLock.wait(CLOSE_TIMEOUT);
                            break;
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Wait error: " + e.toString());
                        }
                    }
                }
            }
        }

        Log.d(TAG, "Disconnecting WebSocket done.");
    }

    private void reportError(String errorMessage) {
        Log.e(TAG, errorMessage);
        this.handler.post(new Runnable() {
            public void run() {
                // Repeated errors while already in ERROR are swallowed, so listeners see one
                // onWebSocketError per entry into ERROR.
                if (WebSocketChannel.this.state != WebSocketConnectionState.ERROR) {
                    WebSocketChannel.this.state = WebSocketConnectionState.ERROR;
                    WebSocketChannel.this.events.onWebSocketError(errorMessage);
                }

            }
        });
    }

    private void checkIfCalledOnValidThread() {
        // Throws unless the caller runs on the thread of the handler's looper.
        if (Thread.currentThread() != this.handler.getLooper().getThread()) {
            throw new IllegalStateException("WebSocket method is not called on valid thread");
        }
    }

    public static enum WebSocketConnectionState {
        NEW,
        CONNECTED,
        REGISTERED,
        CLOSED,
        ERROR
    }

    public interface WebSocketChannelEvents {
        void onWebSocketMessage(String message);

        void onWebSocketClose();

        void onWebSocketError(String errorMessage);
    }


    private class WebSocketObserver implements WebSocketClientAndroid.IWebSocketObserver {

        public void onOpen() {
            Log.d(TAG, "WebSocket connection opened to: " + WebSocketChannel.this.wsServerUrl);
            WebSocketChannel.this.handler.post(new Runnable() {
                public void run() {
                    // The state must be REGISTERED before draining, because send() then writes to
                    // the socket instead of adding to the queue being iterated.
                    WebSocketChannel.this.state = WebSocketConnectionState.REGISTERED;
                    Iterator<String> iterator = WebSocketChannel.this.wsSendQueue.iterator();

                    while (iterator.hasNext()) {
                        String msg = iterator.next();
                        WebSocketChannel.this.send(msg);
                    }
                    WebSocketChannel.this.wsSendQueue.clear();
                }
            });
        }

        public void onClose() {
            // The flag is set on the callback thread rather than through the handler, so a
            // disconnect(true) blocking the handler thread can still be woken.
            synchronized (WebSocketChannel.this.closeEventLock) {
                WebSocketChannel.this.closeEvent = true;
                WebSocketChannel.this.closeEventLock.notify();
            }

            WebSocketChannel.this.handler.post(new Runnable() {
                public void run() {
                    if (WebSocketChannel.this.state != WebSocketConnectionState.CLOSED) {
                        WebSocketChannel.this.state = WebSocketConnectionState.CLOSED;
                        WebSocketChannel.this.events.onWebSocketClose();
                    }

                }
            });
        }

        public void onMessage(final String msg) {
            WebSocketChannel.this.handler.post(new Runnable() {
                public void run() {
                    // Messages arriving after a disconnect or an error are dropped, because the
                    // state is then CLOSED or ERROR.
                    if (WebSocketChannel.this.state == WebSocketConnectionState.CONNECTED || WebSocketChannel.this.state == WebSocketConnectionState.REGISTERED) {
                        events.onWebSocketMessage(msg);
                    }

                }
            });
        }

        public void onError(final String errorMessage) {
            WebSocketChannel.this.reportError(errorMessage);
        }
    }
}
