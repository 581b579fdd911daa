/*
 * Photo wall activity whose setInitView returns null, building no view here.
 */
package com.belromex.app.ui.activity;

import android.view.View;

import com.belromex.app.base.BaseActivity;

/**
 * 我的相片墙
 */
public class MyPhotosActivity extends BaseActivity {
    @Override
    public View setInitView() {
        return null;
    }
}
