/*
 * Reports whether the device list returned by Device.read() holds a model named H7101, matching
 * each entry's model string against the enum constant's name.
 */
package com.solritor.phone.util;

import com.solritor.base.infra.LogInfra;
import com.solritor.module.Device;
import com.solritor.module.DeviceModelEnum;

import java.util.List;

public class H7101Util {

    public static boolean exist7101(){
        boolean has7101 = false;
        List<Device.DeviceModel> models = Device.read().models;
        // A null or empty model list gives false.
        if (models!=null && !models.isEmpty()) {
            LogInfra.Log.e(TAG,"models is not empty");
            for (Device.DeviceModel model : models) {
                // Calling equals on the enum name means a null model field cannot throw. The match
                // is case-sensitive, and the loop stops at the first hit.
                if (DeviceModelEnum.H7101.name().equals(model.model)) {
                    has7101 = true;
                    break;
                }
            }
        }
        LogInfra.Log.e(TAG, "exist7101 = " + has7101);
        return has7101;
    }

    private static final String TAG = H7101Util.class.getSimpleName();
}
