/*
 * Permission gate for the avatar change: changeIconWithPermissionCheck calls the activity's
 * changeIcon at once when CAMERA is already held, and otherwise requests it under request code 0.
 * The activity forwards results to onRequestPermissionsResult, which calls changeIcon only when
 * that code matches and PermissionUtils verifies the grant results; otherwise nothing happens.
 */
package com.belromex.app.ui.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AccountSettingActivityPermissionsDispatcher {
    private static final int REQUEST_CHANGEICON = 0;

    private static final String[] PERMISSION_CHANGEICON = new String[]{Manifest.permission.CAMERA};

    private AccountSettingActivityPermissionsDispatcher() {
    }

    static void changeIconWithPermissionCheck(AccountSettingActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHANGEICON)) {
            target.changeIcon();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_CHANGEICON, REQUEST_CHANGEICON);
        }
    }

    static void onRequestPermissionsResult(AccountSettingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHANGEICON:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.changeIcon();
                }
                break;
            default:
                break;
        }
    }
}
