/*
 * Guards MeFragment.chooseUserImg behind the camera permission. If the permission is already held,
 * it calls the method at once; otherwise it requests the permission with code 3 and calls the
 * method from onRequestPermissionsResult only when the grant succeeds.
 */
package com.belromex.app.ui.fragment;

import permissions.dispatcher.PermissionUtils;

final class MeFragmentPermissionsDispatcher {

    private MeFragmentPermissionsDispatcher() {
    }

    private static final int REQUEST_CHOOSEUSERIMG = 3;

    private static final String[] PERMISSION_CHOOSEUSERIMG = new String[]{"android.permission.CAMERA"};


    static void chooseUserImgWithPermissionCheck(MeFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CHOOSEUSERIMG)) {
            target.chooseUserImg();
        } else {
            target.requestPermissions(PERMISSION_CHOOSEUSERIMG, REQUEST_CHOOSEUSERIMG);
        }
    }


    /**
     * The fragment must pass its permission results here. Other request codes are ignored, and a
     * denial does nothing.
     */
    static void onRequestPermissionsResult(MeFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CHOOSEUSERIMG:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.chooseUserImg();
                }
                break;
            default:
                break;
        }
    }

}
