/*
 * Holds the WebRTC field-trial string that advertises and enables FlexFEC-03.
 */
package com.solritor.facetime.webrtc;

public class WebRtcConstants {

    public static final String VIDEO_FLEXFEC_FIELDTRIAL = "WebRTC-FlexFEC-03-Advertised" + "/"
            + "Enabled" + "/" + "WebRTC-FlexFEC-03" + "/" + "Enabled" + "/";
}
