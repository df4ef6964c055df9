/*
 * Carries one flag telling whether network connectivity is available.
 */
package com.solritor.phone.receiver;

public class NetworkStateChangeEvent {

    public NetworkStateChangeEvent(boolean available) {
        this.available = available;
    }

    public boolean available;
}
