/*
 * Event carrying a call type. The no-argument constructor leaves type null.
 */
package com.solritor.facetime.event;

import com.solritor.module.Record;

public class CalleeAcceptedEvent {
    public Record.CallType type;

    public CalleeAcceptedEvent() {
    }

    public CalleeAcceptedEvent(Record.CallType type) {
        this.type = type;
    }
}
