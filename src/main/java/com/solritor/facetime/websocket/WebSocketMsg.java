/*
 * Type-and-payload pair that WebSocketChannel.sendMsg serializes to JSON before sending.
 */
package com.solritor.facetime.websocket;

public class WebSocketMsg {
    public String type;
    public Object data;

    public WebSocketMsg(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
