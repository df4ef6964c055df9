package com.solritor.facetime.iot;

import com.solritor.module.DeviceContactor;

/**
 * <code>
 * 跳转绑定设备页面
 * {"scan": true}
 * 跳转设备详情页面
 * {"device":{}}
 * <code/>
 */
public class SpeechDevice {
    /**
     * Device whose detail page is opened.
     */
    public DeviceContactor device;
}
