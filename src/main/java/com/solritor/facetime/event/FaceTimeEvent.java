/*
 * Event pairing an EventType with an optional text message.
 */
package com.solritor.facetime.event;

public class FaceTimeEvent {
    public EventType eventType;
    public String msg;

    /**
     * msg stays null when this constructor is used.
     */
    public FaceTimeEvent(EventType eventType) {
        this.eventType = eventType;
    }

    public FaceTimeEvent(EventType eventType, String msg) {
        this.eventType = eventType;
        this.msg = msg;
    }

    /**
     * The order of the constants fixes their ordinal() values, so reordering them changes any
     * ordinal-based use.
     */
    public enum EventType {
        applyCallSuccess,   //临时接收到answer
        applyCallFail,
        accepted,
        connected,
        receiveStream,  //收到远程视频流
        disconnect,

        reject,
        busy,
        silent,
        missed,
        hangup,

        remoteCloseMic,
        remoteOpenMic,
        remoteCloseCamera,
        remoteOpenCamera
    }
}
