// Stand-in for org.webrtc.DataChannel: opens when its connection connects; sent messages are logged, none reach the peer.
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class DataChannel {
    private static final String TAG = "DataChannel";

    public static class Init {
    }

    public enum State {
        CONNECTING, OPEN, CLOSED
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(String label) {
        this.label = label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        // The message is only logged; the real channel sends it to the peer.
        Logging.d(TAG, label + " sent " + (buffer.binary ? bytes.length + " bytes" : new String(bytes, StandardCharsets.UTF_8)));
        return true;
    }

    public void dispose() {
        state = State.CLOSED;
    }

    /**
     * Not in the real class; the stub's connection calls it to open channels and tell the
     * observer.
     */
    void setState(State state) {
        this.state = state;
        Observer current = observer;
        if (current != null) {
            current.onStateChange();
        }
    }
}
