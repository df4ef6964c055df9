/*
 * Relative REST paths with no leading slash. Each one sits under rest/session of either the user
 * service or the call service.
 */
package com.solritor.facetime;

public final class UrlConstants {
    public static final String USER_FRIEND_RENAME = "user/rest/session/friend/rename";
    public static final String USER_DEVICE_MAIN = "user/rest/session/device/main";

    public static final String CALL_CONTACTORS = "call/rest/session/call/contactors";
    public static final String CALL_HISTORY = "call/rest/session/call/records";
    public static final String CALL_ICES = "call/rest/session/call/ices";
    public static final String CALL_SIGNAL = "call/rest/session/call/signal";
    public static final String CALL_NOTICE = "call/rest/session/call/notice";
    public static final String CALL_CHECK = "call/rest/session/call/check";
    /**
     * The path for missed calls ends in call/missed, not call/check/missed.
     */
    public static final String CALL_CHECK_MISSED = "call/rest/session/call/missed";
}
