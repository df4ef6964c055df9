/*
 * Response to checkUseDevice, adding a device model list to BaseResponse's fields.
 */
package com.solritor.phone.account;

import com.solritor.base.network.BaseResponse;
import com.solritor.module.Device;

import java.util.List;

public class CheckUseDeviceResponse extends BaseResponse {

   public List<Device.DeviceModel> models;
}
