/*
 * Runs IdCardActivity.chooseUserImg only once the camera permission is held. If the permission is
 * already granted, chooseUserImgWithPermissionCheck calls it at once. Otherwise it stores a
 * pending request holding the type and asks the system for the permission. The activity must
 * forward its permission result to onRequestPermissionsResult, which runs the pending call only
 * when the grant succeeded and then clears it. Only one static pending slot exists, so a second
 * request made before a result replaces the first.
 */
package com.belromex.app.ui.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class IdCardActivityPermissionsDispatcher {

    /**
     * Request code checked in onRequestPermissionsResult; the requestPermissions calls pass the
     * literal 1, which equals this value.
     */
    private static final int REQUEST_CHOOSEUSERIMG = 1;

    private static final String[] PERMISSION_CHOOSEUSERIMG = new String[] {
        "android.permission.CAMERA"};

    /**
     * Holds at most one deferred call between the request and its result, shared by every
     * IdCardActivity instance.
     */
    private static GrantableRequest PENDING_CHOOSEUSERIMG;

    private IdCardActivityPermissionsDispatcher() {
    }

    static void chooseUserImgWithPermissionCheck(IdCardActivity target, int type) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHOOSEUSERIMG)) {
            target.chooseUserImg(type);
        } else {
            // The type is captured here so the chooser later runs with the same argument after the
            // grant.
            PENDING_CHOOSEUSERIMG = new IdCardActivityChooseUserImgPermissionRequest(target, type);
            ActivityCompat.requestPermissions(target, PERMISSION_CHOOSEUSERIMG, 1);
        }
    }

    static void onRequestPermissionsResult(IdCardActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHOOSEUSERIMG:
                if (PermissionUtils.verifyPermissions(grantResults)&&PENDING_CHOOSEUSERIMG!=null) {
                    PENDING_CHOOSEUSERIMG.grant();
                }
                // Cleared whether the permission was granted or denied, so a later result cannot
                // replay an old call.
                PENDING_CHOOSEUSERIMG=null;
                break;
            default:
                break;
        }
    }

    private static final class IdCardActivityChooseUserImgPermissionRequest implements GrantableRequest {

        /**
         * Weak reference, so the pending request does not keep the activity alive; grant and
         * proceed return without acting once it has been collected.
         */
        private final WeakReference<IdCardActivity> weakTarget;

        private final int type;

        private IdCardActivityChooseUserImgPermissionRequest(IdCardActivity target, int type) {
            this.weakTarget = new WeakReference<IdCardActivity>(target);
            this.type = type;
        }

        @Override
        public void proceed() {
            IdCardActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Repeats the same camera permission request for the activity if it is still
            // reachable.
            ActivityCompat.requestPermissions(target, PERMISSION_CHOOSEUSERIMG, 1);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            IdCardActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.chooseUserImg(type);
        }
    }
}
