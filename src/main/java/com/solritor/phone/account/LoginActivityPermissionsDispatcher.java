/*
 * Routes the login action through a READ_PHONE_STATE check. When the permission is held, it calls
 * LoginActivity.onGranted at once. Otherwise it goes to the rationale hook or asks the system
 * directly. The system's answer, matched by request code 1, is mapped to onGranted,
 * onDeniedForPhoneState or onNeverAskForPhoneState.
 */
package com.solritor.phone.account;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {

  private static final int REQUEST_ONGRANTED = 1;

  private static final String[] PERMISSION_ONGRANTED = {"android.permission.READ_PHONE_STATE"};

  private LoginActivityPermissionsDispatcher() {
  }

  static void onGrantedWithPermissionCheck(LoginActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONGRANTED)) {
      target.onGranted();
    } else {
      // This is true only after an earlier denial that did not choose "don't ask again".
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONGRANTED)) {
        target.requestPhoneStatePermission(new LoginActivityOnGrantedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_ONGRANTED, REQUEST_ONGRANTED);
      }
    }
  }

  static void onRequestPermissionsResult(LoginActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONGRANTED:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onGranted();
        } else {
          // A denial with no rationale to show means the user chose "don't ask again", so the
          // never-ask handler runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONGRANTED)) {
            target.onNeverAskForPhoneState();
          } else {
            target.onDeniedForPhoneState();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class LoginActivityOnGrantedPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending request from holding a destroyed activity; proceed and
     * cancel do nothing once it is collected.
     */
    private final WeakReference<LoginActivity> weakTarget;

    private LoginActivityOnGrantedPermissionRequest(LoginActivity target) {
      this.weakTarget = new WeakReference<LoginActivity>(target);
    }

    @Override
    public void proceed() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_ONGRANTED, REQUEST_ONGRANTED);
    }

    @Override
    public void cancel() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.onDeniedForPhoneState();
    }
  }
}
