/*
 * Decides how MainActivity obtains READ_EXTERNAL_STORAGE. If it is already held, onGranted runs at
 * once. If a rationale is due, requestPermission receives a request object whose proceed asks the
 * system. Otherwise the system is asked directly under code 2. The answer comes back through
 * onRequestPermissionsResult, which calls onGranted only when verifyPermissions accepts the grant
 * results.
 */
package com.solritor.phone.main.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  /**
   * The request code that ties the system's answer back to this check; onRequestPermissionsResult
   * ignores every other code.
   */
  private static final int REQUEST_ONGRANTED = 2;

  private static final String[] PERMISSION_ONGRANTED = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  static void onGrantedWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONGRANTED)) {
      target.onGranted();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONGRANTED)) {
        target.requestPermission(new MainActivityOnGrantedPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_ONGRANTED, REQUEST_ONGRANTED);
      }
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONGRANTED:
      // A denial does nothing; the activity is never told about it.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.onGranted();
      }
      break;
      default:
      break;
    }
  }

  /**
   * Holds the activity only weakly, so a pending request does not keep a destroyed screen alive;
   * proceed then does nothing.
   */
  private static final class MainActivityOnGrantedPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private MainActivityOnGrantedPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_ONGRANTED, REQUEST_ONGRANTED);
    }

    @Override
    public void cancel() {
    }
  }
}
