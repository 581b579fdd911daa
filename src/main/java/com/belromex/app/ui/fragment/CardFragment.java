/*
 * Shows the gift-card page in a WebView, keeping the gift-card address in place and sending other
 * links to separate fragments. It reloads when the stored login state has changed since the last
 * resume. On each resume it also sets up the action bar with a cart button and refreshes the cart
 * count. Loads carry an app-type cookie, and timers and analytics page tracking follow resume and
 * pause.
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
import com.belromex.app.ui.utils.MyStringUtil;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.utils.ShopCartNubmerUtil;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class CardFragment extends BaseFragment<CardFragment> {

    private WebView webView;
    private ActionBarView actionBar;
    private MyWebViewClient mMyWebViewClient;
    private MainActivity mainActivity;
    /**
     * Login state seen at the last resume; it starts false, so a first resume while logged in also
     * reloads the page.
     */
    private boolean isLogin;

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        mainActivity = (MainActivity) mActivity;
        webView = (WebView) findViewById(R.id.fragment_webview);

        mMyWebViewClient = new MyWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Checked in order: any login link opens the login screen with a fixed login
                // address, only the exact gift-card address stays in this WebView through
                // MyStringUtil.webViewSetUrl, and every other link opens in OtherPageFragment;
                // returning true means the WebView never navigates by itself.
                if (url.contains("http://d.shop.example/login")) {
                    mainActivity.swtichFragment(LoginFragment.class, "http://d.shop.example/login?weixinInstall=1&", false);
                } else if (url.equals("http://d.shop.example/giftCard")) {
                    MyStringUtil.webViewSetUrl(view, actionBar, url);
                } else {
                    mainActivity.swtichFragment(OtherPageFragment.class, url, false);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CookieManager.getInstance().setCookie(url, "apptype=android");
                super.onPageStarted(view, url, favicon);
            }
        };
        webView.setWebViewClient(mMyWebViewClient);
        webView.loadUrl("http://d.shop.example/giftCard?apptype=android&decorator=empty");

        // actionBar is set by now because onCreateActionBar runs before onCreatedData.
        actionBar.setURLTitle("http://d.shop.example/giftCard?apptype=android&decorator=empty");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 隐藏购物车
        ((MainActivity) mActivity).setShopCartShow(false);
        webView.resumeTimers();
        // Comparing with the stored flag picks up a login or logout made in another fragment when
        // the user returns; for example, false then true triggers one reload.
        if(isLogin != PreferencesUtil.getIsLogin()){
            isLogin = PreferencesUtil.getIsLogin();
            webView.reload();
        }
        MobclickAgent.onPageStart("CardFragment");
        if (null != actionBar) {
            actionBar.setRightButtonAction(true, webView);
            actionBar.setSeacherIcon(R.drawable.bar_title_cart);
            // The second button opens the gift-card cart page in a new fragment; its listener is
            // built again on every resume.
            actionBar.setSecondButtonAction(true, R.drawable.bar_title_cart, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainActivity.swtichFragment(OtherPageFragment.class, "http://d.shop.example/giftCard-cart?apptype=android&decorator=empty", false);
                }
            });
            actionBar.setPopWindowItem(false, true, true, false, null);
        }
        // 修改购物车数量
        if(PreferencesUtil.getIsLogin()) {
            ShopCartNubmerUtil.setCartShopNumber(actionBar);
        }else{
            actionBar.setShopCartNumber(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        MobclickAgent.onPageEnd("CardFragment");

    }

    @Override
    protected void onCreateActionBar() {
        actionBar = getAppActionBar();
        actionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {

            @Override
            public void OnClickShareListener() {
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
                if (null != slidingMenu) {
                    slidingMenu.toggle();
                }
            }
        });
    }

}
