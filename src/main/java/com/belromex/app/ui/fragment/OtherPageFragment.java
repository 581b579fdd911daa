/*
 * Shows one shop page inside a WebView, picked by the URL passed under PAGEURL, and tunes the
 * action bar (back, share, cart icon, popup menu items) by matching that URL's prefix. The nested
 * WebViewClient routes every link the page follows: some reload this same WebView through
 * MyStringUtil.webViewSetUrl, some open the login or cart fragments or go back, WeChat pay links
 * start a native payment, and anything else opens a new OtherPageFragment. After each page loads,
 * the session id is read from the cookies and stored in PreferencesUtil, and getWXPayInfo later
 * sends it with the payment request.
 */
package com.belromex.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.belromex.app.R;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.bean.WXPayInfo;
import com.belromex.app.net.BasicFactory;
import com.belromex.app.net.OnResponseHandler;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.MyStringUtil;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.utils.ShopCartNubmerUtil;
import com.belromex.app.ui.utils.StringUtils;
import com.belromex.app.ui.utils.WXPayUtils;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.belromex.app.ui.view.SharePopupWindow;
import com.umeng.analytics.MobclickAgent;

/**
 * 在 WebView 中显示其它网页的页面
 */
public class OtherPageFragment extends BaseFragment<OtherPageFragment> {

	/**
	 * Argument key for the page URL; callers must supply it, because pageUrl is matched with
	 * startsWith in onResume and a null value would throw there.
	 */
	public static String PAGEURL = "pageUrl";

	private String pageUrl = "";
	private WebView webView;
	private ActionBarView appActionBar;
	private SharePopupWindow sharePop;

	private MainActivity mainActivity;

	/**
	 * Login state captured at creation; onResume compares it with the stored state to notice a
	 * login or logout made on another screen.
	 */
	private boolean isLogin;

	/**
	 * Refers to the nested WebViewClient class below, not the platform class, so it can hand out
	 * the page's share parameters.
	 */
	private WebViewClient mMyWebViewClient;


	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {

		isLogin = PreferencesUtil.getIsLogin();
		mainActivity = (MainActivity) mActivity;
		pageUrl = getArguments().getString(PAGEURL);
		webView = (WebView) findViewById(R.id.fragment_webview);

		// Loads the initial page through the shared helper, which is also given the action bar.
		MyStringUtil.webViewSetUrl(webView, appActionBar, pageUrl);

		mMyWebViewClient = new WebViewClient(webView);

		webView.setWebViewClient(mMyWebViewClient);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Undoes pauseTimers from onPause; these timers are process-wide for all WebViews, so the
		// pair must stay balanced.
		webView.resumeTimers();

		// Example: the user logs in from another screen and comes back, so the stored state is now
		// true while isLogin is false; the snapshot is updated and the page reloads to show
		// logged-in content.
		if (isLogin != PreferencesUtil.getIsLogin()) {
			isLogin = PreferencesUtil.getIsLogin();
			webView.reload();
		}
		// Order detail pages are refreshed on every resume.
		canReload();
		MobclickAgent.onPageStart("OtherPageFragment");
		if (appActionBar != null) {

			appActionBar.setRightButtonAction(true, webView);
			appActionBar.setSecondButtonAction(false, R.drawable.bar_seacher, null);
			setMoreItem();
		}

		// On the gift card edit page the second button becomes a cart icon that just goes back,
		// and the cart count is drawn only when logged in.
		if (pageUrl.startsWith("http://shop.example/account/initEditGiftCard")) {

			appActionBar.setSeacherIcon(R.drawable.bar_title_cart);

			appActionBar.setSecondButtonAction(true, R.drawable.bar_title_cart, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mainActivity.onBack();
						}
			});
			if (PreferencesUtil.getIsLogin()) {
				ShopCartNubmerUtil.setCartShopNumber(appActionBar);
			}
		}

		// Checkout, cart, address and payment pages hide the cart number and reload on each
		// resume; every other page shows the number.
		if(isDisMissShopCartPage()){
			mainActivity.notifyCartNumberChanged(false);
			webView.reload();
		}
		else{
			mainActivity.notifyCartNumberChanged(true);
		}

	}


	/**
	 * True when pageUrl starts with any listed prefix of the cart, address, gift card or payment
	 * flow.
	 */
	private boolean isDisMissShopCartPage(){
		return pageUrl.startsWith("http://shop.example/giftCard-cart")
				||pageUrl.startsWith("http://shop.example/account/customerAddressList")
				||pageUrl.startsWith("http://shop.example/giftCard-cart")
				||pageUrl.startsWith("http://shop.example/account/initEditGiftCard")
				||pageUrl.startsWith("http://shop.example/m/gift-card-terms-and-conditions")
				||pageUrl.startsWith("http://shop.example/gift/onepageCart")
				||pageUrl.startsWith("http://shop.example/gift/wxPayOrder")
				||pageUrl.startsWith("http://shop.example/wxpay/appapi")
				||pageUrl.startsWith("http://shop.example/onepage");
	}
	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		MobclickAgent.onPageEnd("OtherPageFragment");
	}

	@Override
	protected void onCreateActionBar() {
		appActionBar = getAppActionBar();
		appActionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {
			@Override
			public void OnClickShareListener() {
				ShareParam shareParam = mMyWebViewClient.getShareParam();
				shareParam.setShareLink(webView.getUrl());
				appActionBar.initSharePopw(shareParam);
			}
		});
		getAppActionBar().setLeftIcon(R.drawable.back_icon);
		getAppActionBar().setLeftButtonEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mainActivity.onBack();
			}
		});
	}


	/**
	 * Picks the popup menu item flags from the URL; the first match wins, and the two resource
	 * arrays are checked before the fixed prefixes. Example: if more_home holds "x", a pageUrl of
	 * the shop host plus "x/1" gets (true, false, false, false) and returns early. What each flag
	 * enables is decided inside ActionBarView.
	 */
	private void setMoreItem() {
		String[] more_home = mainActivity.getResources().getStringArray(
				R.array.more_home);
		String[] more_home_share = mainActivity.getResources().getStringArray(
				R.array.more_home_share);
		for (String home : more_home) {

			if (pageUrl.startsWith("http://shop.example/" + home)) {

				appActionBar.setPopWindowItem(true, false, false, false,
						mainActivity);

				return;
			}
		}

		for (String home : more_home_share) {

			if (pageUrl.startsWith("http://shop.example/" + home)) {

				appActionBar.setPopWindowItem(true, false, true, false,
						mainActivity);
				return;
			}
		}

		if (pageUrl.startsWith("http://shop.example/items/")
				|| pageUrl.startsWith("http://shop.example/collections/")
				|| pageUrl.startsWith("http://shop.example/match/search?searchWord=")
				|| pageUrl.startsWith("http://shop.example/crowdorders/")
				|| pageUrl.startsWith("http://shop.example/tag/items/")
				|| pageUrl.startsWith("http://shop.example/bizs/")
				|| pageUrl.startsWith("http://shop.example/biz_photos/")
				|| pageUrl.startsWith("http://shop.example/biz_followers/")) {

			appActionBar.setPopWindowItem(true, true, true, false, mainActivity);
		} else if (pageUrl.startsWith("http://shop.example/giftCard-cart")) {

			appActionBar.setPopWindowItem(true, true, false, false, mainActivity);
		} else if (pageUrl.startsWith("http://shop.example/giftCard")) {
			appActionBar.setPopWindowItem(false, true, true, false, null);
		}else {
			appActionBar.setPopWindowItem(false, true, true, false, null);
		}

	}

	/**
	 * Order detail pages with a key parameter always reload so their status is current.
	 */
	private void canReload() {
		if (pageUrl.startsWith("http://shop.example/account/myGiftCardOrderView?key")
				|| pageUrl.startsWith("http://shop.example/account/orderView?key")) {
			webView.reload();
		}

	}

	/**
	 * Forwards the result to the chrome client of MyWebView; the cast requires the layout to
	 * inflate a MyWebView, otherwise it throws ClassCastException.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyWebView myWebView = (MyWebView) webView;
		myWebView.getWebChromeClient_2().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests pay parameters for the given URL with the stored session id, parses the JSON reply
	 * into WXPayInfo and starts the WeChat payment; onFailure does nothing, so no payment starts.
	 */
	private void getWXPayInfo(final String url) {
		String sessionId = PreferencesUtil.getSessionId();
		BasicFactory.getInstance().gatWXPayInfoCallBack(url, sessionId, new OnResponseHandler() {
			@Override
			public void onSuccess(String statusLine, int statusCode, String result) {
				WXPayInfo payInfo = JSON.parseObject(result, WXPayInfo.class);
				WXPayUtils.pay(mActivity,payInfo);
			}

			@Override
			public void onFailure(String statusLine, int statusCode) {

			}
		});
	}

	/**
	 * Page client whose callbacks update the title and session, and whose URL routing decides
	 * where each tapped link goes.
	 */
	class WebViewClient extends MyWebViewClient {

		public WebViewClient(WebView mWebview) {
			super(mWebview);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
									   SslError error) {
			// Cancels the load on any certificate error before handing the error to the
			// superclass.
			handler.cancel();
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Business, people and photo pages take their title from the WebView tag; promotion
			// pages use the document title, but only when it is non-empty.
			if (url.contains("http://shop.example/bizs/")
					|| url.contains("http://shop.example/people/")
					|| url.contains("http://shop.example/biz_items/")
					|| url.contains("http://shop.example/biz_followers/")
					|| url.contains("http://shop.example/biz_photos/")) {
				appActionBar.setTitle((String) webView.getTag());
			}else if (url.contains("http://shop.example/promotion")) {
				String title = webView.getTitle();
				if (title != null && !title.equals("")) {
					appActionBar.setTitle(title);
				}
			}

			// After every page load the cookie for that URL is parsed by getWantStr and stored as
			// the session id that getWXPayInfo sends.
			CookieManager cookieManager = CookieManager.getInstance();

			String cookie = cookieManager.getCookie(url);

			if (cookie != null) {

				String sessionId = MyStringUtil.getWantStr(cookie);
				PreferencesUtil.setSessionId(sessionId);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (url.startsWith("http://shop.example/gift/onepageCart")) {
				appActionBar.setURLTitle(url);
			}

			// Sets an apptype=android cookie for the URL before the superclass handles the page
			// start.
			CookieManager.getInstance().setCookie(url, "apptype=android");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			System.out.println("shouldInterceptRequest:"+url);
			// Called for each resource the page requests, so the inherited title hook runs many
			// times per page.
			loadJavascriptInterfaceGetTitle();
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			System.out.println("onLoadResource:"+url);
			super.onLoadResource(view, url);
		}

		/**
		 * An ordered if-chain where the first match wins; it always returns true, so the WebView
		 * never loads a link itself and each link is reloaded here, handled natively or opened as
		 * a new fragment. Example: a link to an item page from the home page matches no earlier
		 * test and falls to the last branch, stacking a new OtherPageFragment.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// Links to this external host open in an outside app through ACTION_VIEW.
			if (url.startsWith("http://www.customs.gov.cn")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}

			else if (url.contains("http://shop.example/login")) {

				// From the registration page the plain login screen opens; from anywhere else the
				// login fragment gets a login URL with the weixinInstall flag.
				if (pageUrl.contains("http://shop.example/register")) {
					mainActivity.swtichFragment(LoginFragment.class, false);
				} else {
					mainActivity.swtichFragment(LoginFragment.class, "http://shop.example/login?weixinInstall=1&", false);
				}

			} else if (url.startsWith("http://shop.example/customer/redeem-gift-card")) {
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
			} else if (pageUrl.startsWith("http://shop.example/account/addCustomerAddress")
					&& url.startsWith("http://shop.example/account/customerAddressList")) {
				// Saving a new address ends on the address list, which here means going back.
				mainActivity.onBack();
			} else if (pageUrl.startsWith("http://shop.example/account/customerAddressList")
					&& url.startsWith("http://shop.example/account/delCustomerAddress")) {
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
			} else if (url
					.startsWith("http://shop.example/account/customerAddressList")) {
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
			} else if (pageUrl.startsWith("http://shop.example/account/initEditGiftCard")
					&& url.startsWith("http://shop.example/giftCard-cart")) {

				// After a gift card edit leads to the cart, the count is refreshed and the edit
				// page closes.
				if (PreferencesUtil.getIsLogin()) {
					ShopCartNubmerUtil.setCartShopNumber(appActionBar);
				}

				mainActivity.onBack();
			}

			else if (pageUrl.startsWith("http://shop.example/giftCard-cart")
					&& url.startsWith("http://shop.example/account/delCartItem?giftCardCartItemId")) {
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);

				if (PreferencesUtil.getIsLogin()) {
					ShopCartNubmerUtil.setCartShopNumber(appActionBar);
				}
			}

			else if (pageUrl.startsWith("http://shop.example/giftCard-cart")
					&& url.startsWith("http://shop.example/giftCard-cart")) {
				// Cart-to-cart links reload in place.
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
				view.reload();
			}

			else if (StringUtils.checkSomeStore(pageUrl, url)) {

				MyStringUtil.webViewSetUrl(webView, appActionBar, url);

				appActionBar.setURLTitle(url+"?apptype=android&decorator=empty");
			}

			else if (url.contains("http://shop.example/app/share")) {
				// The popup is created on first use and kept; it shares pageUrl, not the tapped
				// share link.
				if (sharePop == null) {
					sharePop = new SharePopupWindow(mainActivity);
				}

				sharePop.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				ShareParam shareParam = this.getShareParam();
				shareParam.setShareLink(pageUrl);
				sharePop.setShareParam(shareParam);
				sharePop.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			else if (url.equals("http://shop.example/showCart")) {
				((MainActivity) mActivity).swtichFragment(
						ShopCartFragment.class, false);
			} else if (StringUtils.checkNotify(pageUrl, url)) {
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
			} else if (StringUtils.checkCollection(pageUrl, url)) {
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
			} else if (StringUtils.rePlaceSomeWhere(pageUrl, url)) {
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
			} else if (url.equals("http://shop.example/app/showCart")) {
				// Only updates the cart number; no page is loaded.
				mainActivity.notifyCartNumberChanged(true);
			} else if (url.contains("http://shop.example/wxpay/appapi")){
				getWXPayInfo(url);
			} else if (url.equals(pageUrl)) {
				// A link back to the current page reloads it in place.
				MyStringUtil.webViewSetUrl(webView, appActionBar, url);
			}else {
				// Any other link opens a new OtherPageFragment on top.
				mainActivity.swtichFragment(OtherPageFragment.class, url, false);
			}
			return true;
		}
	}
	
}
