/*
 * Immutable event carrying whether the camera is locked.
 */
package com.solritor.facetime.event;

public class CameraLockedEvent {
    public final boolean isCameraLocked;

    public CameraLockedEvent(boolean isCameraLocked) {
        this.isCameraLocked = isCameraLocked;
    }
}
