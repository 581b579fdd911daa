/*
 * Shows a page built from stored preferences in a WebView and keeps its navigation, titles and
 * action bar in step with what the page loads. An anonymous MyWebViewClient decides for each link
 * whether to load it here or open OtherPageFragment. It also tags every page start with a cookie
 * and sets the bar title when a page finishes. Two flags make onPageFinished reload the page once
 * after the first load and once after any save or delete action. onCreatedData uses appActionBar,
 * which only onCreateActionBar assigns, and pause and resume pair WebView timers with analytics
 * page events.
 */
package com.belromex.app.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.belromex.app.R;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.MyStringUtil;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.utils.StringUtils;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的fragment
 */
public class MyFragment extends BaseFragment<MyFragment> {

    private MainActivity mainActivity;
    private WebView webView;
    private ActionBarView appActionBar;
    private MyWebViewClient mMyWebViewClient;
    /**
     * Start address built in onCreatedData; link handling compares against it to decide which URLs
     * stay in this fragment.
     */
    private String myurl;

    //区分页面，是否需要刷新的代码
    private boolean pageNeedRefresh = false;
    /**
     * onCreate stays true until the first onPageFinished, which clears it and reloads once;
     * pageNeedRefresh, set when a save or delete URL starts, asks for one more reload after that
     * page finishes.
     */
    private boolean onCreate = true;

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_webview;
    }

    @Override
    protected void onCreatedData(Bundle savedInstanceState) {
        if (PreferencesUtil.getUrlKey() .equals("people/"))
            myurl = "http://d.example/" + PreferencesUtil.getUrlKey() +
                    PreferencesUtil.getCustomerId() + "?in=" + PreferencesUtil.getInNumber();
        else
            myurl = "http://d.example/" + PreferencesUtil.getUrlKey() + "?in=" + PreferencesUtil.getInNumber();

        mainActivity = (MainActivity) mActivity;
        webView = (WebView) findViewById(R.id.fragment_webview);

        mMyWebViewClient = new MyWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page start whose URL begins with one of the four match save or delete paths
                // marks the page as changed, so its finish triggers a reload.
                if (url.startsWith("http://d.example/match/saveItem") || url
                        .startsWith("http://d.example/match/delItem")
                        || url.startsWith("http://d.example/match/saveCollection")
                        || url.startsWith("http://d.example/match/delCollection")) {
                    pageNeedRefresh = true;
                }
                // Every page start sets apptype=android as a cookie for that URL before the base
                // client handles the event.
                CookieManager.getInstance().setCookie(url, "apptype=android");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never loads a link by itself. The
                // start URL, any people/ link or a StringUtils.rePlaceSomeWhere match goes to
                // MyStringUtil.webViewSetUrl with the action bar, and everything else opens in
                // OtherPageFragment.
                if (url.equals(myurl) || url.contains("people/") || StringUtils
                        .rePlaceSomeWhere(myurl, url)) {
                    MyStringUtil.webViewSetUrl(view, appActionBar, url);
                } else {
                    mainActivity.swtichFragment(OtherPageFragment.class, url, false);
                }
                return true;
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // This runs for every resource request, not only page navigations, so the title
                // helper is called many times during one page load.
                loadJavascriptInterfaceGetTitle();
                return super.shouldInterceptRequest(view, url);
            }

            //页面加载完毕，设置标题
            @Override
            public void onPageFinished(WebView view, String url) {
                if (url.contains("http://d.example/bizs/") ||
                        url.contains("http://d.example/people/") ||
                        url.contains("http://d.example/biz_items/") ||
                        url.contains("http://d.example/biz_followers/") ||
                        url.contains("http://d.example/biz_photos/")) {
                    appActionBar.setTitle((String) webView.getTag());
                } else {
                    String title = (String) webView.getTag();
                    if (title != null && !title.equals("")) appActionBar.setTitle(title);
                }

                // Each flag is cleared before its reload, so the finish of that reload does not
                // trigger another one.
                if (onCreate) {
                    onCreate = !onCreate;
                    webView.reload();
                }

                if (pageNeedRefresh) {
                    pageNeedRefresh = !pageNeedRefresh;
                    webView.reload();
                }
                super.onPageFinished(view, url);
            }
        };

        webView.setWebViewClient(mMyWebViewClient);
        webView.loadUrl(myurl);
        // The stored nickname is the title until onPageFinished sets one from the page tag.
        appActionBar.setTitle(PreferencesUtil.getNickName());
    }

    @Override
    protected void onCreateActionBar() {
        appActionBar = getAppActionBar();
        appActionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {
            @Override
            public void OnClickShareListener() {
                // Shares what the client collected from the page, with the link replaced by the
                // WebView's current URL.
                ShareParam shareParam = mMyWebViewClient.getShareParam();
                shareParam.setShareLink(webView.getUrl());
                appActionBar.initSharePopw(shareParam);
            }
        });
        appActionBar.setLeftButtonEvent(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity mainActivity = (MainActivity) mActivity;
                // Toggles the activity's sliding menu and does nothing when the activity has none.
                SlidingMenu slidingmenu = mainActivity.getSlidingMenu();

                if (slidingmenu != null) {
                    slidingmenu.toggle();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) mActivity).notifyCartNumberChanged(true);
        // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
        webView.pauseTimers();
        MobclickAgent.onPageEnd("MyFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) mActivity).notifyCartNumberChanged(true);
        webView.resumeTimers();
        MobclickAgent.onPageStart("MyFragment");
        // The bar buttons are only reconfigured once onCreateActionBar has assigned appActionBar.
        if (appActionBar != null) {
            appActionBar.setPopWindowItem(true, true, true, false, mainActivity);
            appActionBar.setRightButtonAction(true, webView);
            appActionBar.setSecondButtonAction(false, R.drawable.bar_seacher, null);
        }
    }
}
