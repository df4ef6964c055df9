package com.solritor.module;

/**
 * One entry of the call history; times are in milliseconds, time_start 0 when never connected.
 */
public class Record {
    // the record's id, which paging by max_id counts from
    public int id;
    /**
     * The other party; null when this side placed the call.
     */
    public Contactor caller;
    /**
     * The other party; null when this side received the call.
     */
    public Contactor callee;
    public long time_call;
    public long time_start;
    public long time_end;

    /**
     * Travels by name in JSON and by ordinal as call_type (and in CallActivity's extras).
     */
    public enum CallType {
        /**
         * These travel by ordinal, so reordering or inserting a constant changes the call_type
         * values sent and read.
         */
        voice,
        video,
        camera
    }

    /**
     * Names travel as a call's action.
     */
    public enum RecordStatus {
        /**
         * Renaming a constant changes the action string sent for a call.
         */
        accepted,
        rejected,
        busy,
        missed,
        hangup,
        silent
    }
}
