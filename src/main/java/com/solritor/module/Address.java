package com.solritor.module;

/**
 * A navigation point: {"latitude": 0.0, "longitude": 0.0, "address": "..."}.
 */
public class Address {
    public double latitude;
    public double longitude;
    public String address;
}
