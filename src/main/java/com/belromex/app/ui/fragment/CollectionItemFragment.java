/*
 * Shows one category page in a WebView; its address arrives in the fragment arguments. Links that
 * StringUtils.isExpandItemSkip marks as leaving the page open in OtherPageFragment, and the rest
 * load in place through MyStringUtil.webViewSetUrl. The page is loaded once per distinct address.
 * Each resume applies the action bar buttons again, including search and the menu toggle, and
 * timers and analytics page tracking follow resume and pause.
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
import com.belromex.app.ui.utils.StringUtils;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class CollectionItemFragment extends BaseFragment<CollectionItemFragment> {

    private WebView webView;
    private ActionBarView actionBar;
    private MyWebViewClient mMyWebViewClient;
    /**
     * The address from the arguments, without the app-type query; shouldOverrideUrlLoading
     * compares links against it.
     */
    private String loadUrl = "";
    private MainActivity mainActivity;
    /**
     * Last address loaded by this instance; it lives as long as the fragment object, so attaching
     * the same instance again with the same address skips the reload.
     */
    private String lastLoadUrl = "";
    private String[][] children = new String[11][];

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        children[0] = mActivity.getResources()
                .getStringArray(R.array.category_child2);
        children[1] = mActivity.getResources()
                .getStringArray(R.array.category_child3);
        children[2] = mActivity.getResources()
                .getStringArray(R.array.category_child4);
        children[3] = mActivity.getResources()
                .getStringArray(R.array.category_child5);
        children[4] = mActivity.getResources()
                .getStringArray(R.array.category_child6);
        children[5] = mActivity.getResources()
                .getStringArray(R.array.category_child7);
        children[6] = mActivity.getResources()
                .getStringArray(R.array.category_child8);
        children[7] = mActivity.getResources()
                .getStringArray(R.array.category_child9);
        children[8] = mActivity.getResources()
                .getStringArray(R.array.category_child10);
        mainActivity = (MainActivity) mActivity;
        webView = (WebView) findViewById(R.id.fragment_webview);

        mMyWebViewClient = new MyWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link equal to the page address always stays here; any other link goes to a new
                // fragment only when isExpandItemSkip(loadUrl, url) is true.
                if (!url.equals(loadUrl) && StringUtils.isExpandItemSkip(loadUrl, url)) {
                    mainActivity.swtichFragment(OtherPageFragment.class, url, false);
                } else {
                    MyStringUtil.webViewSetUrl(view, actionBar, url);
                }
                // Returning true keeps the WebView from navigating by itself, so every load goes
                // through one of the two branches above.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                CookieManager.getInstance().setCookie(url, "apptype=android");
                super.onPageStarted(view, url, favicon);
            }

        };
        webView.setWebViewClient(mMyWebViewClient);
        // The arguments must carry OtherPageFragment.PAGEURL; a missing value leaves loadUrl null,
        // and the equals check below then fails.
        loadUrl = getArguments().getString(OtherPageFragment.PAGEURL);

        if (!loadUrl.equals(lastLoadUrl)) {
            // The app-type and decorator parameters are added here, so an address A loads as
            // A?apptype=android&decorator=empty while loadUrl keeps the bare A.
            webView.loadUrl(loadUrl + "?apptype=android&decorator=empty");
            actionBar.setURLTitle(loadUrl + "?apptype=android&decorator=empty");
            lastLoadUrl = loadUrl;
        }
    }

    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        // actionBar is assigned here, before onCreatedData runs, which is why onCreatedData can
        // set its title.
        actionBar = getAppActionBar();
        actionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {

            @Override
            public void OnClickShareListener() {
                ShareParam share = mMyWebViewClient.getShareParam();
                share.setShareLink(webView.getUrl());
                actionBar.initSharePopw(share);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mActivity).notifyCartNumberChanged(true);
        webView.resumeTimers();
        MobclickAgent.onPageStart("CollectionItemFragment");
        // The buttons are registered again on every resume; here the popup items receive
        // mainActivity as their last argument.
        if (null != actionBar) {
            actionBar.setRightButtonAction(true, webView);
            actionBar.setSecondButtonAction(true, R.drawable.bar_seacher,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 搜索按钮
                            ((MainActivity) mActivity).swtichFragment(SearchFragment.class, false);
                        }
                    });
            actionBar.setPopWindowItem(false, true, true, true, mainActivity);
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

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
        MobclickAgent.onPageEnd("CollectionItemFragment");

    }

}
