/*
 * Event object carrying only a client identifier string.
 */
package com.solritor.facetime.event;

public class ReceiveStreamEvent {
    public String client;

    public ReceiveStreamEvent(String client) {
        this.client = client;
    }
}
