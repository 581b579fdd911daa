/*
 * "Me" tab: initStateBar sets the title on the inherited mTitleBarView, and initContentView
 * returns a single centered placeholder TextView as the page body.
 */
package com.belromex.app.ui.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belromex.app.base.TabController;

/**
 * Title: (我的界面)<br>
 */
public class MeTabController extends TabController {

    public MeTabController(Context context) {
        super(context);
    }

    @Override
    public void initStateBar() {
        mTitleBarView.setTitle("我");
    }

    @Override
    public View initContentView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText("我页面");
        return textView;
    }

}
