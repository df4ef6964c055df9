package com.solritor.module;

import com.solritor.base.infra.StorageInfra;

import java.util.List;

/**
 * This device (the app's own client), stored after login.
 */
public class Device {
    /**
     * A DeviceType name.
     */
    public String type;
    public String uuid;
    public String gcmToken;
    public List<DeviceModel> models;
    public Boolean auto_answer;

    public Device(DeviceType type, String uuid, String gcmToken, List<DeviceModel> models, Boolean auto_answer) {
        this.type = type.name();
        this.uuid = uuid;
        this.gcmToken = gcmToken;
        this.models = models;
        this.auto_answer = auto_answer;
    }

    /**
     * Null when nothing is stored yet.
     */
    public static Device read() {
        return StorageInfra.get(Device.class);
    }

    public void write() {
        StorageInfra.put(this);
    }

    /**
     * Whether incoming calls are answered without ringing; off unless set.
     */
    public boolean auto_answer() {
        return auto_answer != null && auto_answer;
    }

    public enum DeviceType {
        Android,
        Device
    }

    /**
     * A device of the account that can play photos.
     */
    public static class DeviceModel {
        public String name;
        public String model;
        public String client;
    }
}
