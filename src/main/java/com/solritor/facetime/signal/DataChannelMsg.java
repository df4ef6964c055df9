/*
 * Data channel message wrapping one MsgType value, such as closing or opening the microphone or
 * camera.
 */
package com.solritor.facetime.signal;

public class DataChannelMsg {

    public enum MsgType {
        closeMic,
        openMic,
        closeCamera,
        openCamera,
        huangup
    }

    public DataChannelMsg(MsgType type){
        this.msgType=type;
    }

    public MsgType msgType;

}
