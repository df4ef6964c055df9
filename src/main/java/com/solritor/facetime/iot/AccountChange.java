package com.solritor.facetime.iot;

import android.text.TextUtils;

/**
 * <code>
 * 受邀设备连接成功
 * {"uuid": "aaaaaaaa"}
 * <p>
 * 被分享者资料发生变化
 * {"avatar": "...","name":"..."}
 * <code/>
 */
public class AccountChange {
    /**
     * Set for device-connected messages; avatar and name for profile changes.
     */
    public String uuid;
    public String avatar;
    public String name;

    /**
     * A non-empty uuid marks a device-connected message; otherwise it is a profile change.
     */
    public boolean isDeviceChange() {
        return !TextUtils.isEmpty(uuid);
    }
}
