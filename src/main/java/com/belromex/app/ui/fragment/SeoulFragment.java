/*
 * Shows the business section of the shop site in a WebView and decides where each tapped link
 * goes: back into this WebView or to another fragment of MainActivity. onCreatedData builds the
 * WebViewClient, sets an apptype=android cookie at each page start and loads the start page.
 * onCreateActionBar wires the action bar's search, share and menu buttons. Both the link router
 * and the share action read the webView and actionBar fields, and onCreatedData dereferences
 * actionBar, which only onCreateActionBar assigns. onResume and onPause pair resuming and pausing
 * the WebView timers with page-level analytics.
 */
package com.belromex.app.ui.fragment;

import android.annotation.SuppressLint;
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

public class SeoulFragment extends BaseFragment<SeoulFragment> {

	private WebView webView;

	private ActionBarView actionBar;
	private MainActivity mainActivity;

	private MyWebViewClient mMyWebViewClient;

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreatedData(Bundle savedInstanceState) {
		mainActivity = (MainActivity) mActivity;
		webView = (WebView) findViewById(R.id.fragment_webview);
		// The client is kept in a field so the share button can later read the ShareParam this
		// client collects.
		mMyWebViewClient = new MyWebViewClient(webView) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true below means the WebView never follows a tapped link by itself. A
				// login link opens LoginFragment with a fixed login URL. A business link is
				// reloaded here by webViewSetUrl with the app query parameters appended. Any other
				// link opens in OtherPageFragment.
				if (url.contains("http://www.shop.example/login")) {
					mainActivity.swtichFragment(LoginFragment.class, "http://www.shop.example/login?weixinInstall=1&", false);
				} else if (url.equals("http://www.shop.example/business")
						|| url.contains("http://www.shop.example/business")) {
					MyStringUtil.webViewSetUrl(SeoulFragment.this.webView, actionBar, url);
				} else {
					mainActivity.swtichFragment(OtherPageFragment.class, url, false);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start sets the apptype=android cookie for that URL, alongside the
				// apptype query parameter carried by the URLs this fragment loads.
				CookieManager.getInstance().setCookie(
						url, "apptype=android");
				super.onPageStarted(view, url, favicon);
			}

		};
		webView.setWebViewClient(mMyWebViewClient);

		webView.loadUrl("http://www.shop.example/business?apptype=android&decorator=empty");
		actionBar
				.setURLTitle("http://www.shop.example/business?apptype=android&decorator=empty");

	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mActivity).notifyCartNumberChanged(true);
		// resumeTimers and pauseTimers act on all WebViews in the process, so this call is paired
		// with pauseTimers in onPause.
		webView.resumeTimers();
		MobclickAgent.onPageStart("SeoulFragment");
		if (actionBar != null) {
			actionBar.setRightButtonAction(true, webView);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		MobclickAgent.onPageEnd("SeoulFragment");
	}

	@Override
	protected void onCreateActionBar() {
		actionBar = getAppActionBar();
		actionBar.setRightButtonAction(true, webView);
		actionBar.setSecondButtonAction(true, R.drawable.bar_seacher,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((MainActivity) mActivity).swtichFragment(
								SearchFragment.class, false);
					}
				});
		actionBar.setPopWindowItem(false, true, true, false, mainActivity);
		actionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {
			
			@Override
			public void OnClickShareListener() {
				// Takes the share data gathered by the WebViewClient and replaces its link with
				// the page currently shown.
				ShareParam mShareParam = mMyWebViewClient.getShareParam();
				mShareParam.setShareLink(webView.getUrl());
				actionBar.initSharePopw(mShareParam);
			}
		});
		actionBar.setLeftButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) mActivity;
				SlidingMenu menu = mainActivity.getSlidingMenu();
				// The sliding menu may be absent, in which case the left button does nothing.
				if (menu != null) {
					menu.toggle();
				}
			}
		});
	}

}
