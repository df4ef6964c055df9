package com.solritor.facetime.iot;

/**
 * <code>
 * 有新语音留言
 * {”message": ""}
 * <code/>
 */
public class NewMessage {
    /**
     * Message text; may be empty.
     */
    public String message;

}
