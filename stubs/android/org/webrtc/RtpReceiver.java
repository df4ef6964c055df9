// Stand-in for org.webrtc.RtpReceiver: only the type.
package org.webrtc;

public class RtpReceiver {
}
