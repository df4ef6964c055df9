/*
 * Declares one callback that returns the current status of a call record.
 */
package com.solritor.facetime.webrtc;

import com.solritor.module.Record;

public interface CheckStatusHandler {
    Record.RecordStatus checkStatus();
}
