/*
 * Shows the notification list in a WebView and routes taps on it. Opening a single system message
 * turns the left action bar button into a back button, and returning to any other customer page
 * turns it back into the sliding menu toggle. Each customer page is loaded with the in number,
 * apptype and decorator parameters appended, and the bar title is set from that address. Links
 * outside the customer pages open in OtherPageFragment. onCreatedData relies on actionBar, which
 * only onCreateActionBar assigns.
 */
package com.belromex.app.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.belromex.app.R;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.utils.ShopCartNubmerUtil;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

/**
 * 消息通知页面
 */
public class NotifyFragment extends BaseFragment<NotifyFragment> {
    private WebView webView;
    private ActionBarView actionBar;
    private MyWebViewClient mMyWebViewClient;

    private MainActivity mainActivity;
    /**
     * True while the left button acts as back from a single message; it tells the customer branch
     * whether the menu button must be restored.
     */
    private boolean isNotifyInfo = false;

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_webview;
    }


    /**
     * 加载消息页面并设置url的标题
     */
    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        mainActivity = (MainActivity) mActivity;
        webView = (WebView) findViewById(R.id.fragment_webview);
        mMyWebViewClient = new MyWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // The message detail test must come first, because those URLs also contain the
                // customer prefix checked in the next branch.
                if (url.startsWith("http://d.example/customer/systemMsgView/")) {
                    ShopCartNubmerUtil.notifySystemMsg(mainActivity);
                    isNotifyInfo = true;
                    // The separator depends on an existing query: with in number 7,
                    // .../systemMsgView/5 becomes
                    // .../systemMsgView/5?in=7&apptype=android&decorator=empty, and
                    // .../systemMsgView/5?a=1 becomes
                    // ...?a=1&in=7&apptype=android&decorator=empty.
                    view.loadUrl(url + (url.contains("?") ? "&" : "?") + "in=" + PreferencesUtil.getInNumber() + "&apptype=android&decorator=empty");
                    actionBar.setLeftIcon(R.drawable.back_icon);
                    // The back button goes back in the WebView history, then clears the flag and
                    // puts the menu icon and toggle listener back in place.
                    actionBar.setLeftButtonEvent(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.goBack();
                            isNotifyInfo = false;
                            actionBar.setLeftIcon(R.drawable.bar_menu);
                            actionBar.setLeftButtonEvent(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainActivity mainActivity = (MainActivity) mActivity;
                                    SlidingMenu slidingmenu = mainActivity.getSlidingMenu();
                                    if (slidingmenu != null) {
                                        slidingmenu.toggle();
                                    }
                                }
                            });
                        }
                    });
                } else if (url.contains("http://d.example/customer/")) {
                    // A customer link reached while a message is open restores the menu button,
                    // since no back press will do it.
                    if (isNotifyInfo) {
                        isNotifyInfo = false;
                        actionBar.setLeftIcon(R.drawable.bar_menu);
                        actionBar.setLeftButtonEvent(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainActivity mainActivity = (MainActivity) mActivity;
                                SlidingMenu slidingmenu = mainActivity.getSlidingMenu();
                                if (slidingmenu != null) {
                                    slidingmenu.toggle();
                                }
                            }
                        });
                    }
                    // The title is set from the same parameterised address that is loaded.
                    view.loadUrl(url + (url.contains("?") ? "&" : "?") + "in=" + PreferencesUtil.getInNumber() + "&apptype=android&decorator=empty");
                    actionBar.setURLTitle(url + (url.contains("?") ? "&" : "?") + "in=" + PreferencesUtil.getInNumber()
                            + "&apptype=android&decorator=empty");
                } else {
                    // Other links leave this fragment for OtherPageFragment through the main
                    // activity.
                    mainActivity.swtichFragment(OtherPageFragment.class, url, false);
                }
                // Every branch reports the link as handled, so the WebView never follows a link by
                // itself.
                return true;
            }
        };
        webView.setWebViewClient(mMyWebViewClient);
        // The first page is the system message list, with the same three parameters the link
        // handler appends.
        String notifyUrl = "http://d.example/customer/systemMsg?in=" + PreferencesUtil.getInNumber()
                + "&apptype=android&decorator=empty";
        webView.loadUrl(notifyUrl);
        actionBar.setURLTitle(notifyUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mActivity).notifyCartNumberChanged(true);
        webView.resumeTimers();
        MobclickAgent.onPageStart("NotifyFragment");
        // The right button and menu items are enabled here on each resume; onCreateActionBar
        // starts with the right button hidden.
        actionBar.setRightButtonAction(true, webView);
        actionBar.setPopWindowItem(true, false, false, false, mainActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onResume, pausing does not notify the cart count, and it pauses timers for all
        // WebViews in the process.
        webView.pauseTimers();
        MobclickAgent.onPageEnd("NotifyFragment");
    }

    @Override
    protected void onCreateActionBar() {
        actionBar = getAppActionBar();
        actionBar.setRightButtonAction(false, webView);
        getAppActionBar().setSecondButtonAction(false, 0, null);
        actionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {
            @Override
            public void OnClickShareListener() {
                ShareParam shareParam = mMyWebViewClient.getShareParam();
                shareParam.setShareLink(webView.getUrl());
                actionBar.initSharePopw(shareParam);
            }
        });
        // The left button starts as the sliding menu toggle; the message detail branch replaces it
        // with a back button.
        actionBar.setLeftButtonEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) mActivity;
                SlidingMenu localSlidingMenu = mainActivity.getSlidingMenu();
                if (localSlidingMenu != null)
                    localSlidingMenu.toggle();
            }
        });
    }
}
