/*
 * Screen whose setInitView returns null, so it builds no content view.
 */
package com.belromex.app.ui.activity;

import android.view.View;

import com.belromex.app.base.BaseActivity;

// 关注商店页面
public class FollowingShopsActivity extends BaseActivity {
    @Override
    public View setInitView() {
        return null;
    }
}
