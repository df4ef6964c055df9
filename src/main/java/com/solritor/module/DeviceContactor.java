package com.solritor.module;

/**
 * A contactor that is a device (photo frame).
 */
public class DeviceContactor extends Contactor {
}
