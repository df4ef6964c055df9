package com.solritor.facetime.signal;

/**
 * Call check result: a status code, a message and whether the call timed out.
 */
public class CallCheckResponse {

    public int status;

    public String message;

    public boolean timeout;


}
