/*
 * Screen whose setInitView returns no view at all.
 */
package com.belromex.app.ui.activity;

import android.view.View;

import com.belromex.app.base.BaseActivity;

public class FollowingPhotosActivity extends BaseActivity {

    @Override
    public View setInitView() {
        return null;
    }
}
