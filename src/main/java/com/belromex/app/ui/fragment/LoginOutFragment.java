/*
 * Signs the user out by loading the site's logout page in a WebView and clearing the local session
 * each time a page finishes loading. loginOut ends the third-party SDK session that matches the
 * stored login type, resets every stored user field, then has MainActivity hide the signed-in menu
 * items and show LoginFragment. onCreatedData needs actionBar already set by onCreateActionBar.
 */
package com.belromex.app.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belromex.app.R;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.utils.UMShareAndLoginUtil;
import com.belromex.app.ui.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginOutFragment extends
		BaseFragment<LoginOutFragment> {

	private WebView webView;
	private ActionBarView actionBar;

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.fragment_webview);
		// 要重写这个方法来获取即将要加载的连接地址
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps all navigation inside this WebView and shows the URL as the title.
				view.loadUrl(url);
				actionBar.setURLTitle(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, including redirects, so loginOut may run more
				// than once.
				loginOut();
				super.onPageFinished(view, url);
			}

		});
		webView.loadUrl("http://mall.example/front/logout");
		actionBar.setURLTitle("http://mall.example/front/logout");
	}

	/**
	 * 登出
	 */
	private void loginOut() {
		UMShareAndLoginUtil login = UMShareAndLoginUtil
				.getInstance(mActivity);
		// For login_type_my or any other value, no SDK sign-out is made and only local state is
		// reset.
		if (PreferencesUtil.getLoginType().equals(
				"login_type_qq"))
			login.loginOut(SHARE_MEDIA.QQ);
		else if (PreferencesUtil.getLoginType().equals(
				"login_type_wx"))
			login.loginOut(SHARE_MEDIA.WEIXIN);
		else if (PreferencesUtil.getLoginType().equals("login_type_sn"))
			login.loginOut(SHARE_MEDIA.SINA);
		PreferencesUtil.setIsLogin(false);
		PreferencesUtil.setInNumber("");
		PreferencesUtil.setUrlKey("people/");
		PreferencesUtil.setNickName("");
		PreferencesUtil.setCustomerId("");
		PreferencesUtil.setSessionId("");

		// View updates are skipped while the activity is finishing, but the preferences above are
		// cleared either way.
		if (!mActivity.isFinishing()) {
			MainActivity mainActivity = (MainActivity) mActivity;
			mainActivity.setOtherShow(false);
			mainActivity.setNickName("");
			mainActivity.onBack();
			mainActivity.swtichFragment(LoginFragment.class, false);
			mainActivity.setShopCartShow(false);
			mainActivity.setNotificationMartShow(false);
		}
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		actionBar = getAppActionBar();
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		MobclickAgent.onPageStart("LoginOutFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		MobclickAgent.onPageEnd("LoginOutFragment");
	}

}
