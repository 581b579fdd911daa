/*
 * Home tab: initStateBar titles the inherited mTitleBarView and makes this controller the click
 * listener of the bar's right-hand image, and initContentView returns a centered placeholder
 * TextView. Clicks come back through onClick, which picks its action by view id.
 */
package com.belromex.app.ui.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.TabController;
import com.belromex.app.model.AccountManager;

import cynonor.CsLogin;

/**
 * Title: (主页面)<br>
 */
public class HomeTabController extends TabController {

    private ImageView mIv_title_bar_serach_icon;

    public HomeTabController(Context context) {
        super(context);
    }

    @Override
    public void initStateBar() {
        mTitleBarView.setTitle("东大门");
        // The listener is set only here, so clicks reach onClick only after initStateBar has run.
        mIv_title_bar_serach_icon = mTitleBarView.getImageViewRright();
        mIv_title_bar_serach_icon.setOnClickListener(this);

    }

    @Override
    public View initContentView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText("首页");
        return textView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The right image must carry id iv_title_search for this case to match; the click starts
        // an email-type login through the AccountManager singleton, passing mContext.
        case R.id.iv_title_search:
            AccountManager.getInstance().login(CsLogin.AccountType.ACCOUNT_TYPE_EMAIL, "tester@mail.example", "PASSWORD_PLACEHOLDER", null, mContext);
            break;
        }
    }

}
