/*
 * Calls CallActivity's onGrantedPermission only once both the camera and the audio-recording
 * permissions are held. When they are missing it asks the system, first letting the activity show
 * its rationale when Android advises one. The activity's permission result must be passed to
 * onRequestPermissionsResult, which turns it into the granted, denied or never-ask callback.
 */
package com.solritor.phone.facetime;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CallActivityPermissionsDispatcher {

  /**
   * Request code 0; any other code reaching onRequestPermissionsResult is ignored.
   */
  private static final int REQUEST_ONGRANTEDPERMISSION = 0;

  private static final String[] PERMISSION_ONGRANTEDPERMISSION = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

  private CallActivityPermissionsDispatcher() {
  }

  static void onGrantedPermissionWithPermissionCheck(CallActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONGRANTEDPERMISSION)) {
      target.onGrantedPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONGRANTEDPERMISSION)) {
        target.requestPermission(new CallActivityOnGrantedPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_ONGRANTEDPERMISSION, REQUEST_ONGRANTEDPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(CallActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONGRANTEDPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onGrantedPermission();
        } else {
          // After a denial, no advised rationale usually means the user chose not to be asked
          // again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONGRANTEDPERMISSION)) {
            target.onNeverAskForPermission();
          } else {
            target.onDeniedPermission();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class CallActivityOnGrantedPermissionPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale does not keep a finished activity alive; once the
     * activity is gone, proceed and cancel do nothing.
     */
    private final WeakReference<CallActivity> weakTarget;

    private CallActivityOnGrantedPermissionPermissionRequest(CallActivity target) {
      this.weakTarget = new WeakReference<CallActivity>(target);
    }

    @Override
    public void proceed() {
      CallActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_ONGRANTEDPERMISSION, REQUEST_ONGRANTEDPERMISSION);
    }

    @Override
    public void cancel() {
      CallActivity target = weakTarget.get();
      if (target == null) return;
      target.onDeniedPermission();
    }
  }
}
