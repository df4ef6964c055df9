package com.solritor.facetime.iot;

import com.solritor.module.Address;

/**
 * <code>
 * 导航
 * {"start": {"latitude": 0.0, "longitude": 0.0, "address":"..."}, "end": {"latitude": 0.0, "longitude": 0.0, "address":"..."}}
 * <code/>
 */
public class SpeechNavigation {
    /**
     * Route start and end points.
     */
    public Address start;
    public Address end;
}
