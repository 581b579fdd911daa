/*
 * Shows the help page in a WebView with the shared action bar. Its link routing is narrower than
 * the other web fragments. Only the exact help URL is loaded in place, and every other link, login
 * links included, opens as a new OtherPageFragment. The client sets an app-type cookie per page
 * and feeds share data to the action bar. onCreatedData needs actionBar from onCreateActionBar
 * first. The lifecycle methods pair WebView timers and analytics tracking.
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
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

/**
 * @class 帮助中心
 */
public class HelpFragment extends BaseFragment<HelpFragment> {

	private ActionBarView actionBar;
	private WebView webView;
    /**
     * Kept so the share listener uses this page's client.
     */
    private MyWebViewClient mMyWebViewClient;

	private MainActivity mainActivity;
	
	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}


	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		mainActivity=(MainActivity) mActivity;
		webView=(WebView) findViewById(R.id.fragment_webview);
		mMyWebViewClient=new MyWebViewClient(webView) {
			// Only an exact match stays in place: a link like the help URL with a page query added
			// goes to OtherPageFragment. There is no login branch, so login links also open as
			// other pages. Returning true keeps the WebView from navigating by itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals("http://d.shop.example/m/help")) {
					MyStringUtil.webViewSetUrl(view, actionBar, url);
				}else {
					mainActivity.swtichFragment(OtherPageFragment.class, url, false);
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				CookieManager cm = CookieManager.getInstance();
                // Each starting page URL gets the apptype=android cookie before the base client
                // runs.
                cm.setCookie(url, "apptype=android");
				super.onPageStarted(view, url, favicon);
			}
		};
		webView.setWebViewClient(mMyWebViewClient);
		webView.loadUrl("http://d.shop.example/m/help"+"?apptype=android&decorator=empty");
		actionBar.setURLTitle("http://d.shop.example/m/help"+"?apptype=android&decorator=empty");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity a=(MainActivity) mActivity;
		a.notifyCartNumberChanged(true);
		// Must balance pauseTimers in onPause, because the timers are shared by all WebViews.
		webView.resumeTimers();
		MobclickAgent.onPageStart("HelpFragment"); // 统计页面
		if (actionBar!=null) {
			actionBar.setRightButtonAction(true, webView);
			actionBar.setPopWindowItem(false, false, true, false, null);
			// Hides the second button and sets no listener, so this page has no search shortcut.
			actionBar.setSecondButtonAction(false, R.drawable.bar_seacher, null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		MobclickAgent.onPageEnd("HelpFragment");
	}
	
	@Override
    protected void onCreateActionBar() {
		actionBar=getAppActionBar();
		actionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {
			
			@Override
			public void OnClickShareListener() {
				ShareParam p=mMyWebViewClient.getShareParam();
				// The current WebView URL replaces the client's link before the share popup is
				// built.
				p.setShareLink(webView.getUrl());
				actionBar.initSharePopw(p);
			};
		});
		actionBar.setLeftButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity a=(MainActivity) mActivity;
				SlidingMenu  menu=a.getSlidingMenu();
				if (menu!=null) {
					menu.toggle();
				}
			}
		});
    }

}
