/*
 * Opens a WebSocket with custom headers, forwards its text, open and error events to an
 * IWebSocketObserver, and keeps the connection alive with a heartbeat. doConnect() builds the
 * socket and connects it on a pool thread. The connected callback notifies the observer and starts
 * initTimer(), whose daemon timer sends pings; if a check window passes without a pong, it drops
 * the socket and calls doConnect() again. disconnect() clears the URI and cancels the timer, so
 * neither a pending open nor the heartbeat revives the connection.
 */
package com.solritor.facetime.websocket;

import android.text.TextUtils;

import com.solritor.base.infra.LogInfra;
import com.solritor.base.util.ThreadPoolUtil;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WebSocketClientAndroid {
    private IWebSocketObserver mWebSocketObserver;
    private URI mUri;
    private Map<String, String> mHeaders;
    private WebSocket mWebSocket;

    private final static String TAG = "websocket";
    /**
     * Volatile because the pong callback writes it on the socket's thread while the timer thread
     * reads and clears it.
     */
    private volatile boolean receivePong = false;
    private Timer mTimer;

    private void initTimer() {
        // Cleared first, so the first check needs a pong answering a ping sent by this timer.
        receivePong = false;
        if (mTimer != null) {
            mTimer.cancel();
        }
        // A daemon timer does not keep the process alive; the previous timer is cancelled first,
        // so each connection runs one set of tasks.
        mTimer = new Timer(true);
        TimerTask checkPongTask = new TimerTask() {
            @Override
            public void run() {
                if (mWebSocket != null) {
                    // Each check consumes the flag, so every 12000 ms window needs a fresh pong;
                    // pings leave at 1, 6 and 11 s, giving the first check at 12 s three chances
                    // and later windows two or three.
                    if (receivePong) {
                        receivePong = false;
                    } else {
                        try {
                            mWebSocket.disconnect();
                        } catch (Exception e) {
                        }
                        // Reconnects with the stored URI and headers; doConnect cancels this
                        // timer, and a successful open starts a fresh one.
                        doConnect();
                    }
                }
            }
        };
        mTimer.schedule(checkPongTask, 12000, 12000);

        TimerTask heartTask = new TimerTask() {

            @Override
            public void run() {
                if (mWebSocket != null) {
                    mWebSocket.sendPing("ping");
                }
            }
        };
        mTimer.schedule(heartTask, 1000, 5000);
    }

    private void doConnect() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            // Uses a 5000 ms connect timeout; creating the socket does not connect it yet.
            mWebSocket = new WebSocketFactory().createSocket(mUri, 5000);
            mWebSocket.addListener(new WebSocketAdapter() {
                @Override
                public void onTextMessage(WebSocket websocket, String text) throws Exception {
                    LogInfra.Log.d(TAG, "onTextMessage:" + text);
                    mWebSocketObserver.onMessage(text);
                }


                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    LogInfra.Log.d(TAG, "onConnected:");
                    // disconnect() while the socket was still opening cleared the URI: it closes now.
                    if (mUri == null) {
                        websocket.disconnect();
                        return;
                    }
                    mWebSocketObserver.onOpen();
                    initTimer();
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    LogInfra.Log.d(TAG, "onDisconnected:");
                }

                @Override
                public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                    super.onError(websocket, cause);
                    LogInfra.Log.d(TAG, "onError:" + cause.getMessage());
                    mWebSocketObserver.onError(cause.getMessage());
                }

                @Override
                public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                    LogInfra.Log.d(TAG, "onPingFrame:" + frame.getPayloadText());
                    super.onPingFrame(websocket, frame);
                }

                @Override
                public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                    LogInfra.Log.d(TAG, "onPongFrame:" + frame.getPayloadText());
                    super.onPongFrame(websocket, frame);
                    receivePong = true;
                }
            });

            // Headers must be added before connect() so they go out with the opening handshake.
            if (mHeaders != null && mHeaders.size() > 0) {
                for (Map.Entry<String, String> stringStringEntry : mHeaders.entrySet()) {
                    mWebSocket.addHeader(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }

            // connect() blocks until the handshake finishes, so it runs on a pool thread; a
            // failure is passed to onError.
            ThreadPoolUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    if (mWebSocket != null) {
                        try {
                            mWebSocket.connect();
                        } catch (WebSocketException e) {
                            mWebSocketObserver.onError(e.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            mWebSocketObserver.onError(e.getMessage());
            // With the field null, later sends skip the socket.
            mWebSocket = null;
        }
    }

    public void connect(URI uri, Map<String, String> headers, IWebSocketObserver observer) {
        this.mWebSocketObserver = observer;
        this.mHeaders = headers;
        this.mUri = uri;
        doConnect();
    }

    public void sendTextMessage(String msg) {
        // Null or empty text is ignored, and text for a socket that is not open is dropped without
        // error.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mWebSocket != null && mWebSocket.isOpen()) {
            mWebSocket.sendText(msg);
        }
    }

    public void disconnect() {
        if (mWebSocket != null) {
            // Cleared before disconnecting, so a handshake still in progress is closed in
            // onConnected instead of being reported as open.
            this.mUri = null;
            mWebSocket.disconnect();
        }
        // Cancelling stops both pings and pong checks, so the check task cannot reconnect after a
        // deliberate close.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public interface IWebSocketObserver {
        void onOpen();

        void onClose();

        void onMessage(String msg);

        void onError(String errorInfo);
    }

}
