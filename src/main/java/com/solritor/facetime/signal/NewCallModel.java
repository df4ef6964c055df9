/*
 * Describes a new call by its contactor, sequence and time.
 */
package com.solritor.facetime.signal;

import com.solritor.module.Contactor;

public class NewCallModel {

    public Contactor contactor;

    public String sequence;

    public String time;
}
