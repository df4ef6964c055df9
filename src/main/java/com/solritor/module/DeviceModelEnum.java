package com.solritor.module;

/**
 * Device models compared by name with Device.DeviceModel.model.
 */
public enum DeviceModelEnum {
    /**
     * Matching is by name, so renaming this constant changes which model string it matches.
     */
    H7101
}
