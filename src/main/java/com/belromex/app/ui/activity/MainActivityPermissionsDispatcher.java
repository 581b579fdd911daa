/*
 * Gates MainActivity.update behind WRITE_EXTERNAL_STORAGE. updateWithPermissionCheck calls update
 * directly when the permission is held, otherwise it requests it under REQUEST_UPDATE.
 * MainActivity forwards the system's answer to onRequestPermissionsResult, which calls update only
 * when verifyPermissions reports the grant. A denial does nothing further.
 */
package com.belromex.app.ui.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * Request code matched in onRequestPermissionsResult; other codes fall through the switch
     * untouched.
     */
    private static final int REQUEST_UPDATE = 2;

    private static final String[] PERMISSION_UPDATE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MainActivityPermissionsDispatcher() {
    }

    static void updateWithPermissionCheck(MainActivity target) {

        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPDATE)) {
            target.update();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_UPDATE, REQUEST_UPDATE);
        }

    }


    /**
     * Only REQUEST_UPDATE is handled; results for any other request code are ignored here.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_UPDATE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.update();
                }
                break;
        }
    }


}
