package com.solritor.facetime.iot;

/**
 * Outer push envelope that PushManager parses. type selects how data is decoded, and time is
 * copied onto SDP models.
 */
public class Notice {

    public static final String NEW_UPLOAD = "new_upload";
    public static final String NEW_SHARE = "new_share";
    public static final String CALL = "call";

    public String time;
    public String title;
    public String type;
    public Object data;
}
