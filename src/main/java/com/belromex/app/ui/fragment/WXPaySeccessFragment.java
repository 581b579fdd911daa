/*
 * Shows a payment result page in a WebView and decides where each tapped link leads; the caller
 * passes the page address in the fragment arguments under PAGEURL. onCreatedData appends the app's
 * query parameters to that address and loads it through the inner WebViewClient. That client
 * cancels loads with certificate errors, sets an apptype=android cookie at each page start, and
 * after each page stores the JSESSIONID cookie through PreferencesUtil for later session-bound
 * requests. Links containing the original address stay in this WebView; login, trend and other
 * links go through MainActivity's fragment switching. appActionBar is assigned in
 * onCreateActionBar and is read by onCreatedData and by the client.
 */
package com.belromex.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.belromex.app.R;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.MyStringUtil;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class WXPaySeccessFragment extends BaseFragment<WXPaySeccessFragment> {

	private WebView webView;
	
	/**
	 * Argument key for the page address. The value must be non-null, because onCreatedData calls
	 * contains on it.
	 */
	public static String PAGEURL ="pageUrl";
	
	private String pageUrl="";

	private MainActivity mainActivity;

	private WebViewClient mMyWebViewClient;

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		mainActivity = (MainActivity) mActivity;
		pageUrl = getArguments().getString(PAGEURL);
		webView = (WebView) findViewById(R.id.fragment_webview);
		mMyWebViewClient = new WebViewClient(webView);
		
		webView.setWebViewClient(mMyWebViewClient);
		
		if (pageUrl.contains("?")) {
			webView.loadUrl(pageUrl + "&apptype=android&decorator=empty");
			appActionBar.setURLTitle(pageUrl
					+ "&apptype=android&decorator=empty");
		} else {
			webView.loadUrl(pageUrl + "?apptype=android&decorator=empty");
			appActionBar.setURLTitle(pageUrl
					+ "?apptype=android&decorator=empty");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		MobclickAgent.onPageStart("WXPaySeccessFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		MobclickAgent.onPageEnd("WXPaySeccessFragment");
	}

	/**
	 * Although it carries the platform's class name, this class extends MyWebViewClient, so inside
	 * this fragment the name WebViewClient refers to this inner class.
	 */
	class WebViewClient extends MyWebViewClient {

		public WebViewClient(WebView webView) {
			super(webView);
		}

		@Override
		public void onReceivedSslError(WebView webView,
				SslErrorHandler handler, SslError error) {
			// Reject pages whose certificate cannot be verified
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			CookieManager cookieManager = CookieManager.getInstance();
			// getCookie returns null when no cookie exists for the URL; in that case the stored
			// session id is left unchanged.
			String cookieStr = cookieManager.getCookie(url);
			if (cookieStr != null) {
				// getWantStr yields "" when the cookie has no JSESSIONID, and that empty value is
				// stored as well.
				String sessionId = MyStringUtil.getWantStr(cookieStr);
				PreferencesUtil.setSessionId(sessionId);
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only onepageCart pages update the action bar title while they load.
			if (url.startsWith("http://www.shop.example/gift/onepageCart")) {
				appActionBar.setURLTitle(url);
			}
			CookieManager.getInstance().setCookie(
					url, "apptype=android");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// The superclass result is discarded. This method always returns true, so the WebView
			// itself never follows a tapped link.
			super.shouldOverrideUrlLoading(webView, url);

			// A link containing the original page address reloads in place. A login link first
			// pops this fragment with onBack and then opens LoginFragment. A trend link opens
			// FashionFragment, and every other link opens OtherPageFragment.
			if (url.contains(pageUrl)) {
				webView.loadUrl(url);
			} else if (url.contains("http://www.shop.example/login")) {
				mainActivity.onBack();
				mainActivity.swtichFragment(LoginFragment.class, "http://www.shop.example/login?weixinInstall=1&", false);
			} else if(url.contains("http://www.shop.example/trend")) {
				mainActivity.swtichFragment(FashionFragment.class, true);
			}else {
				mainActivity.swtichFragment(OtherPageFragment.class, url, false);
			}
			return true;
		}
	}

	private ActionBarView appActionBar;

	@Override
	protected void onCreateActionBar() {
		appActionBar = getAppActionBar();
		getAppActionBar().setLeftButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MainActivity mainActivity = (MainActivity) mActivity;
				SlidingMenu menu = mainActivity.getSlidingMenu();
				if (menu != null) {
					menu.toggle();
				}
			}
		});
		appActionBar.setPopWindowItem(true, false, false, false,
				(MainActivity) mActivity);
		appActionBar.setRightButtonAction(true, webView);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
