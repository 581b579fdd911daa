/*
 * Shows the mall's login page in a WebView and turns the page's navigations into app actions:
 * native third-party logins, saving the session and switching fragments. The WebViewClient built
 * in initWebClient routes each URL. A third-party sign-in goes through the login helper, whose
 * results come back as messages on the handler, and the handler loads a callback URL that
 * thirdLogin builds from the returned user data. When the page reaches the account URL, the
 * session id and login type are saved to preferences, and getCartShopNumber fetches the profile,
 * updates MainActivity and leaves this screen.
 */
package com.belromex.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.alibaba.fastjson.JSON;
import com.belromex.app.R;
import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.CommonInfo;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.bean.UserInfo;
import com.belromex.app.net.BasicFactory;
import com.belromex.app.net.OnResponseHandler;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.MyStringUtil;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.utils.UMShareAndLoginUtil;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginFragment extends BaseFragment<LoginFragment> {

	private WebView webView;
	private MainActivity mainActivity;
	private UMShareAndLoginUtil umLogin;
	/**
	 * Records which login path was started last, from the click that starts it until the account
	 * URL arrives and the value is saved; onCreatedData resets it to the site's own login.
	 */
	private String loginType = "";
	private MyWebViewClient mMyWebViewClient;
	private ActionBarView appActionBar;

	/**
	 * Created in onCreatedData, so the no-argument Handler binds to the main thread's looper;
	 * WebView and action bar calls made in handleMessage therefore run on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Stays empty unless the arguments carry a page URL; getCartShopNumber opens the account
	 * screen only when it is empty.
	 */
	private String pageUrl = "";

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void onCreateActionBar() {
		appActionBar = getAppActionBar();
		appActionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {

			@Override
			public void OnClickShareListener() {
				ShareParam shareParam = mMyWebViewClient.getShareParam();
				// The link shared is the URL the WebView shows now, not whatever link the client
				// parsed from the page.
				shareParam.setShareLink(webView.getUrl());
				appActionBar.initSharePopw(shareParam);
			}
		});
		appActionBar.setLeftIcon(R.drawable.back_icon);
		appActionBar.setLeftButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity mainActivity = (MainActivity) mActivity;
				SlidingMenu slidingMenu = mainActivity.getSlidingMenu();
				// Goes back only when the activity has a sliding menu; otherwise the click does
				// nothing.
				if (slidingMenu != null) {
					mainActivity.onBack();
				}
			}
		});
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		mainActivity = (MainActivity) mActivity;
		initHandler();
		umLogin = UMShareAndLoginUtil.getInstance(mActivity);
		// The WebView must be found before initWebClient, because the client's constructor is
		// given this reference.
		webView = (WebView) findViewById(R.id.fragment_webview);
		initWebClient();

		// ================= bundle arg
		if (getArguments() != null) {
			pageUrl = getArguments().getString(OtherPageFragment.PAGEURL);
		}
		// mMyWebViewClient is only built in initWebClient, so that call has to come before this
		// one.
		webView.setWebViewClient(mMyWebViewClient);
		setLoginType("login_type_my");
		webView.loadUrl("http://mall.example/login?weixinInstall=1&apptype=android&decorator=empty");
		appActionBar.setURLTitle("http://mall.example/login?weixinInstall=1&apptype=android&decorator=empty");

	}

	private void initHandler() {
		handler = new Handler() {
			private UserInfo userInfo;

			@Override
			public void handleMessage(Message msg) {
				// Codes 0 to 3 are how this handler reads the login helper's result: 0 is failure
				// and reloads the login page, while 1, 2 and 3 carry a UserInfo under
				// "ThirdUserInfo" for QQ, Weibo and WeChat. Code 4 comes from
				// shouldInterceptRequest and only changes the title.
				switch (msg.what) {
				case 0:
					Toast.makeText(mActivity, "登录失败", Toast.LENGTH_LONG).show();
					webView.loadUrl("http://mall.example/login?weixinInstall=1&apptype=android&decorator=empty");
					appActionBar.setURLTitle("http://mall.example/login?weixinInstall=1&apptype=android&decorator=empty");
					break;
				case 1:// qq
					userInfo = (UserInfo) msg.getData().getSerializable(
							"ThirdUserInfo");
					if (userInfo != null) {
						webView.loadUrl(thirdLogin(userInfo,
								"https://mall.example/app/qqLoginBack"));
						appActionBar.setTitle(R.string.login_in_qq);
					}
					break;
				case 2://新浪
					userInfo = (UserInfo) msg.getData().getSerializable(
							"ThirdUserInfo");
					if (userInfo != null) {
						webView.loadUrl(thirdLogin(userInfo,
								"https://mall.example/app/sinaLoginBack"));
						appActionBar.setTitle(R.string.login_in_sina);
					}
					break;
				case 3://微信
					userInfo = (UserInfo) msg.getData().getSerializable(
							"ThirdUserInfo");
					if (userInfo != null) {
						webView.loadUrl(thirdLogin(userInfo,
								"https://mall.example/app/wxLoginBack"));
						appActionBar.setTitle(R.string.login_in_wx);
					}
					break;
				case 4:// 注册和第三方登录绑定
					appActionBar.setTitle("注册");
				default:
					break;
				}
			}
		};

	}

	private void initWebClient() {
		mMyWebViewClient = new MyWebViewClient(webView) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// 设置Cookie，向WebView[H5]发送数据
				CookieManager cookieManager = CookieManager.getInstance();
				// Sets the apptype cookie for every page before it loads, so the page can tell it
				// runs inside the Android app.
				cookieManager.setCookie(url, "apptype=android");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 获取Cookie，接收H5发过来的数据
				CookieManager cookieManager = CookieManager.getInstance();
				String cookie = cookieManager.getCookie(url);
				if (cookie != null) {
					String sessionId = MyStringUtil.getWantStr(cookie);
					if (!"".equals(sessionId)
							&& PreferencesUtil.getSessionId().equals("")) {
						PreferencesUtil.setSessionId(sessionId);
					}
				}
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				// shouldInterceptRequest runs on a WebView background thread, so the title change
				// is posted to the handler instead of being made here.
				if (url.equals("http://mall.example/front/regdo")) {
					handler.sendEmptyMessage(4);
				}
				return super.shouldInterceptRequest(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals("http://mall.example/login")) {
					webView.loadUrl(url + "?apptype=android&decorator=empty");
					appActionBar.setURLTitle(url + "?apptype=android&decorator=empty");
				} else if (url.contains("wxLogin")) {// 微信授权登录
					// The WeChat login starts only if WeChat is installed; otherwise a toast is
					// shown and the page stays as it is.
					if (SysApplication.getInstance().checkWxInstall()) {
						setLoginType("login_type_wx");
						umLogin.login(SHARE_MEDIA.WEIXIN, handler);
						view.loadUrl("");
						appActionBar.setTitle("");
					} else {
						Toast.makeText(mainActivity, "请先安装微信",
								Toast.LENGTH_SHORT).show();
					}
				} else if (url.contains("https://graph.qq.com/oauth2.0/authorize")) {// QQ授权登录
					setLoginType("login_type_qq");
					umLogin.login(SHARE_MEDIA.QQ, handler);
					view.loadUrl("");
					appActionBar.setTitle("");
				} else if (url.contains("https://api.weibo.com/oauth2/authorize")) {// 新浪微博授权登录
					setLoginType("login_type_sn");
					umLogin.login(SHARE_MEDIA.SINA, handler);
					view.loadUrl("");
					appActionBar.setTitle("");
				} else if (url.contains("snsReg?third=qq")
						|| url.contains("snsReg?third=wechat")
						|| url.contains("snsReg?third=sina")) {// 绑定注册
					webView.loadUrl(url + "&apptype=android&decorator=empty");
					appActionBar.setTitle(url + "&apptype=android&decorator=empty");
				} else if (url.contains("http://mall.example/showCart")) {

					MainActivity mainActivity = (MainActivity) mActivity;
					mainActivity.swtichFragment(ShopCartFragment.class, false);

				} else if (url.contains("http://mall.example/myAccount")) {

					// Without sessionId in the URL, the user is still marked as logged in and the
					// profile request still runs, using whatever session id is already stored.
					if (url.contains("sessionId")) {
						if (url.contains("in=")) {
							String inNumber = getWantStr(url, "in=", '&');// 用户邀请码
							PreferencesUtil.setInNumber(inNumber);
						}
						if (getLoginType().equals("login_type_wx"))
							PreferencesUtil.setLoginType("login_type_wx");
						else if (getLoginType().equals("login_type_qq"))
							PreferencesUtil.setLoginType("login_type_qq");
						else if (getLoginType().equals("login_type_sn"))
							PreferencesUtil.setLoginType("login_type_sn");
						else
							PreferencesUtil.setLoginType("login_type_my");
						// For ".../myAccount?sessionId=abc&in=42", this gives "abc" and the invite
						// code before it gives "42".
						String sessionId = getWantStr(url, "sessionId=", '&');
						sessionId = sessionId.trim();
						PreferencesUtil.setSessionId(sessionId);
					}
					PreferencesUtil.setIsLogin(true);
					getCartShopNumber();

				} else {
					mainActivity.swtichFragment(OtherPageFragment.class, url,
							false);
				}
				return true;
			}
		};
	}

	/**
	 * Sends the stored session id to headInfo. A reply with status "200" stores the customer id,
	 * nickname and URL key, updates MainActivity and goes back; any other status, and any failure,
	 * leaves everything as it was.
	 */
	private void getCartShopNumber() {
		String sessionId = PreferencesUtil.getSessionId();
		BasicFactory.getInstance().headInfo(sessionId, new OnResponseHandler() {

			@Override
			public void onSuccess(String statusLine, int statusCode,
					String result) {
				CommonInfo commonInfo = JSON.parseObject(result,
						CommonInfo.class);

				if (commonInfo.getStatusCode().equals("200")) {
					String nickName = commonInfo.getNickname();
					String customerId = commonInfo.getCustomerId();
					PreferencesUtil.setCustomerId(customerId);
					PreferencesUtil.setNickName(nickName);
					if (!commonInfo.getUrlKey().equals("")) {
						PreferencesUtil.setUrlKey(commonInfo.getUrlKey());
					} else {
						// An empty URL key falls back to "people/".
						PreferencesUtil.setUrlKey("people/");
					}

					MainActivity mainActivity = (MainActivity) mActivity;
					mainActivity.setOtherShow(true);
					mainActivity.setNickName(nickName);
					mainActivity.onBack();

					// 没有传入页面地址时，登录后进入我的账户界面
					if(pageUrl.equals("") ){
						mainActivity.swtichFragment(AccountNewFragment.class, true);
					}

				}
			}

			@Override
			public void onFailure(String statusLine, int statusCode) {
				System.out.println("");
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mActivity).notifyCartNumberChanged(true);
		// resumeTimers and pauseTimers act on the timers of every WebView in the process, so
		// onPause and onResume have to stay paired.
		webView.resumeTimers();
		MobclickAgent.onPageStart("LoginFragment");
		if (appActionBar != null) {
			appActionBar.setPopWindowItem(true, false, false, false, mainActivity);
			appActionBar.setRightButtonAction(true, webView);
			appActionBar.setSecondButtonAction(false,
					R.drawable.bar_seacher, null);
		}
	}

	private String getLoginType() {
		return loginType;
	}

	private void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/**
	 * 获取字符串
	 * 
	 * @param datas
	 *            字符串
	 * @param before
	 *            要获取字符串之前的字符串
	 * @param after
	 *            要获取字符串之后的结束字符
	 * @return
	 */
	private String getWantStr(String datas, String before, char after) {
		String sourceArray[];
		char subarr[];
		StringBuilder sb = new StringBuilder();

		// split takes a regular expression, and the markers used here contain no special
		// characters. Only the text after the first match is read, up to the first stop character
		// or to the end.
		sourceArray = datas.split(before);
		subarr = sourceArray[1].toCharArray();// 把字符串转换为字符数组
		for (int i = 0; i < subarr.length; i++) {
			char ch = subarr[i];
			if (ch == after) {
				break;
			}
			sb.append(ch);
		}
		return sb.toString();
	}

	/**
	 * For nickname "Li Na", the URL becomes callback + "?nickname=Li+Na&accessToken=…", then
	 * openid, or uid when openid is null, then expiresIn and the app parameters. Only the nickname
	 * and the picture URL are encoded.
	 */
	private String thirdLogin(UserInfo userInfo, String callbackUrl) {
		StringBuilder sb = new StringBuilder(callbackUrl);
		sb.append("?nickname="
				+ encodeParam(userInfo.getNickname()));
		sb.append("&accessToken=" + userInfo.getAccessToken());
		sb.append("&figureurl_qq_1=" + encodeParam(userInfo.getFigureurl()));
		if (userInfo.getOpenid() != null) {
			sb.append("&openid=" + userInfo.getOpenid());
		} else {
			sb.append("&uid=" + userInfo.getUid());
		}
		sb.append("&expiresIn=" + userInfo.getExpiresIn()
				+ "&apptype=android&decorator=empty");
		return sb.toString();
	}

	private static String encodeParam(String value) {
		try {
			// String.valueOf turns a null value into "null" before encoding. UTF-8 must be
			// supported on every Java platform, so the fallback return is not reached in practice.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		MobclickAgent.onPageEnd("LoginFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to the login helper; the fragment itself does not act
		// on any of them.
		umLogin.onActivityResult(requestCode, resultCode, data);
	}
}
