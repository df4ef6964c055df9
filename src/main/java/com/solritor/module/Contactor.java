package com.solritor.module;

/**
 * A party one can call: a device, a phone, or a friend's account.
 */
public class Contactor {
    public String uuid;
    public String name;
    public String avatar;
    public ContactorType type;
    /**
     * For a friend: how the friend's contact entry says to call this side.
     */
    public String call_me;
    public int account;

    /**
     * Travels by name in JSON and by ordinal as callee_type/caller_type; the names of
     * Device.DeviceType are a subset (ContactorType.valueOf(device.type)).
     */
    public enum ContactorType {
        Android,
        Ios,
        Device,
        Friend
    }
}
