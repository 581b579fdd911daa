/*
 * Declares no screen content: setInitView returns null, with nothing else overridden.
 */
package com.belromex.app.ui.activity;

import android.view.View;

import com.belromex.app.base.BaseActivity;

public class MyItemsActivity extends BaseActivity {

    @Override
    public View setInitView() {
        return null;
    }
}
