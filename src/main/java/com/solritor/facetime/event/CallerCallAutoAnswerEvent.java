/*
 * Event carrying a Contactor and a Record.CallType. Both are set by the constructor and stay
 * publicly writable.
 */
package com.solritor.facetime.event;

import com.solritor.module.Contactor;
import com.solritor.module.Record;

public class CallerCallAutoAnswerEvent {
    public Contactor contactor;
    public Record.CallType call_type;

    public CallerCallAutoAnswerEvent(Contactor contactor, Record.CallType call_type) {
        this.contactor = contactor;
        this.call_type = call_type;
    }
}
