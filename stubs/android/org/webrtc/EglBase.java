// Stand-in for org.webrtc.EglBase: a shared context token, no EGL; it counts the contexts not yet released.
package org.webrtc;

public class EglBase {

    public static class Context {
    }

    // Contexts created and not yet released, as the native library would still hold them.
    public static int unreleased;

    private final Context context = new Context();

    public static EglBase create() {
        unreleased++;
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        unreleased--;
    }
}
