// Stand-in for org.webrtc.RendererCommon: only the renderer events type.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }
}
