/*
 * Lists the three message type names: call_ices, call_signal and call_check.
 */
package com.solritor.facetime.webrtc;

public enum MessageType {
    call_ices,
    call_signal,
    call_check;
}
