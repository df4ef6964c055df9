/*
 * Event object that carries a single SdpModel.
 */
package com.solritor.facetime.event;

import com.solritor.facetime.signal.SdpModel;

public class CallerCallEvent {
    public SdpModel sdp;

    public CallerCallEvent(SdpModel sdp) {
        this.sdp = sdp;
    }
}
