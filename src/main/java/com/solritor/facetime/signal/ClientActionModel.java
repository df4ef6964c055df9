/*
 * Signal payload carrying a client action string, usually a ClientAction name; SignalRequest
 * copies it into its own action field.
 */
package com.solritor.facetime.signal;

public class ClientActionModel extends SignalModel{


    public enum ClientAction {
        audio_close,
        audio_open,
        audio_to
    }

    public ClientActionModel(String action) {
        this.action = action;
    }

    public String action;
}
