/*
 * Shows the account page in a WebView and routes every link tap out of it. The login link clears
 * the stored login flag and opens the login screen, and any other link opens in a separate page
 * fragment. Each load is tagged with an app-type cookie, and the action bar offers share and a
 * sliding-menu toggle. WebView timers and analytics page tracking follow resume and pause.
 */
package com.belromex.app.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belromex.app.R;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class AccountNewFragment extends BaseFragment<AccountNewFragment> {

    private WebView webView;
    private ActionBarView actionBar;
    private MyWebViewClient mMyWebViewClient;

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        webView = (WebView) findViewById(R.id.fragment_webview);
        mMyWebViewClient = new MyWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MainActivity mainActivity = (MainActivity) mActivity;
                if (url.contains("http://d.shop.example/login")) {
                    PreferencesUtil.setIsLogin(false);
                    mainActivity.swtichFragment(LoginFragment.class, false);
                } else {
                    mainActivity.swtichFragment(OtherPageFragment.class, url, false);
                }
                // Returning true for every link means this WebView only ever shows the account
                // page; moving elsewhere happens by switching fragments.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set for each URL as its load starts, so requests to that URL carry the app-type
                // cookie.
                CookieManager.getInstance().setCookie(url, "apptype=android");
                super.onPageStarted(view, url, favicon);
            }
        };
        webView.setWebViewClient(mMyWebViewClient);
        webView.loadUrl("http://d.shop.example/myAccount?" + "apptype=android&decorator=empty");

        // actionBar is already assigned here because BaseFragment calls onCreateActionBar before
        // onCreatedData.
        actionBar.setURLTitle("http://d.shop.example/myAccount?" + "apptype=android&decorator=empty");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 显示购物车
        ((MainActivity) mActivity).notifyCartNumberChanged(true);
        // resumeTimers and pauseTimers act on all WebViews in the process, not only this one, so
        // this call stays paired with the one in onPause.
        webView.resumeTimers();
        MobclickAgent.onPageStart("AccountNewFragment");
    }

    @Override
    protected void onCreateActionBar() {
        actionBar = getAppActionBar();
        actionBar.setRightButtonAction(true, webView);
        actionBar.setRightButtonEvent(false);
        actionBar.setSecondButtonAction(false, R.drawable.bar_seacher, null);
        actionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {

            @Override
            public void OnClickShareListener() {
                // Share details are read from the web client at click time, and the link is
                // whichever page the WebView shows at that moment.
                ShareParam share = mMyWebViewClient.getShareParam();
                share.setShareLink(webView.getUrl());
                actionBar.initSharePopw(share);

            }
        });
        actionBar.setLeftButtonEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) mActivity;
                SlidingMenu slidingMenu = mainActivity.getSlidingMenu();
                // The sliding menu may be absent, in which case the tap does nothing.
                if (null != slidingMenu) {
                    slidingMenu.toggle();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        MobclickAgent.onPageEnd("AccountNewFragment");
    }
}
