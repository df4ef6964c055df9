/*
 * Request to make a device the main one, naming it by serial and type; it is sent through
 * setMainDevice.
 */
package com.solritor.facetime.signal;

import com.solritor.base.network.BaseRequest;

public class SetMainDeviceRequest extends BaseRequest {

    public SetMainDeviceRequest(String addr, int view) {
        super(addr, view);
    }

    public String serial;

    public String type;

}
