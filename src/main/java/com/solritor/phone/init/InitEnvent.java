/*
 * Event carrying a type string for EventBus subscribers.
 */
package com.solritor.phone.init;

public class InitEnvent {
    public String type;
    public InitEnvent(String type) {
        this.type = type;
    }
}
