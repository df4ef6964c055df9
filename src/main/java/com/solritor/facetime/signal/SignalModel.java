/*
 * Base for every signal payload. SignalRequest fills in owner and sequence before the payload is
 * sent.
 */
package com.solritor.facetime.signal;

public class SignalModel {

    public String owner;

    public String sequence;
}
