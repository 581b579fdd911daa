/*
 * Shows the home web page in a MyWebView and routes every link it follows. Login links go to the
 * login screen, and the exact root URL stays in place. One crowd-ordering URL is handed to another
 * app or the browser, and all else opens as OtherPageFragment. After each page finishes, the
 * client reads the page cookie and stores the session id once if none is saved yet. onResume
 * reloads the page when the saved login state has changed since it was last read. onCreatedData
 * needs appActionBar from onCreateActionBar first.
 */
package com.belromex.app.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belromex.app.R;
import com.belromex.app.bean.ShareParam;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.MyStringUtil;
import com.belromex.app.ui.utils.NetUtil;
import com.belromex.app.ui.utils.PreferencesUtil;
import com.belromex.app.ui.view.ActionBarView;
import com.belromex.app.ui.view.MyWebView;
import com.belromex.app.ui.view.MyWebViewClient;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

public class HomeFragment extends BaseFragment<HomeFragment> {

	private MyWebView webView;
	private ActionBarView appActionBar;
    private MyWebViewClient mMyWebViewClient;
	private MainActivity mainActivity;
	/**
	 * Snapshot of the saved login state, compared on each resume to decide whether to reload.
	 */
	private boolean isLogin;
	
	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}


	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		isLogin=PreferencesUtil.getIsLogin();
		mainActivity=(MainActivity) mActivity;
		webView=(MyWebView) findViewById(R.id.fragment_webview);
		
		mMyWebViewClient=new MyWebViewClient(webView) {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after the base handling, then captures the session id from this page's
				// cookie.
				super.onPageFinished(view, url);
				CookieManager cookieManager=CookieManager.getInstance();
				String cookie= cookieManager.getCookie(url);
				if (cookie!=null) {
					String sessionId=getWantStr(cookie);
					// Stores only when a value was found and no session id is saved yet, so the
					// first captured id is kept and later pages never overwrite it.
					if (!"".equals(sessionId)&&PreferencesUtil.getSessionId().equals("")) {
						PreferencesUtil.setSessionId(sessionId);
					}
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				CookieManager cm = CookieManager.getInstance();
                cm.setCookie(url, "apptype=android");
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the exact root URL stays in this WebView; the root with a query goes to
				// OtherPageFragment. Returning true always stops the WebView from navigating by
				// itself.
				if (url.contains("http://d.shop.example/login")) {
					mainActivity.swtichFragment(LoginFragment.class, "http://d.shop.example/login?weixinInstall=1&", false);
				} else if (url.equals("http://d.shop.example/")) {
					MyStringUtil.webViewSetUrl(view, appActionBar, url);
				} else if (url.equals("http://m.shop.example/crowd-ordering")) {
					// 优先交给已安装的应用打开，否则用浏览器打开
					String appUri = "yss://other/crowd-ordering";
					Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
					appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// When NetUtil.canOpenIntent reports false, the original URL is opened with a
					// plain ACTION_VIEW intent instead.
					if (NetUtil.canOpenIntent(mainActivity.getBaseContext(), appIntent)) {
						startActivity(appIntent);
					} else {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(i);
					}
				}else {
					mainActivity.swtichFragment(OtherPageFragment.class, url, false);
				}
				return true;
			}
		};
		webView.setWebViewClient(mMyWebViewClient);
		webView.loadUrl("http://d.shop.example/"+"?apptype=android&decorator=empty");
		// A fixed title is set here, unlike the URL title used by the other web fragments.
		appActionBar.setTitle("潮流服饰广场");
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.resumeTimers();
		MainActivity a=(MainActivity) mActivity;
		a.notifyCartNumberChanged(true);
		// For example, if the user was logged out at creation (false) and logs in elsewhere, the
		// next resume sees true, stores it and reloads once. Later resumes match and do not
		// reload.
		if (isLogin!=PreferencesUtil.getIsLogin()) {
			isLogin=PreferencesUtil.getIsLogin();
			webView.reload();
		}
		MobclickAgent.onPageStart("HomeFragment"); // 统计页面
		if (appActionBar!=null) {
			appActionBar.setPopWindowItem(false, true, true, false, null);
			appActionBar.setSecondButtonAction(true, R.drawable.bar_seacher, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((MainActivity)mActivity).swtichFragment(SearchFragment.class, false);
				}
			});
			// Button settings are re-applied on every resume.
			appActionBar.setRightButtonAction(true, webView);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		webView.pauseTimers();
		MobclickAgent.onPageEnd("HomeFragment");
	}
	
	@Override
    protected void onCreateActionBar() {
		appActionBar=getAppActionBar();
		appActionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {
			
			@Override
			public void OnClickShareListener() {
				ShareParam p=mMyWebViewClient.getShareParam();
				// The link is the URL shown now, not the one first loaded.
				p.setShareLink(webView.getUrl());
				appActionBar.initSharePopw(p);
			};
		});
		appActionBar.setLeftButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity a=(MainActivity) mActivity;
				SlidingMenu menu=a.getSlidingMenu();
				if (menu!=null) {
					menu.toggle();
				}
			}
		});
    }
	
	// 从 cookie 中取出 JSESSIONID 的值，没有则返回空串
	private String getWantStr(String string) {
		// Splits the cookie on ';' and returns the trimmed text after the first '=' of the first
		// segment containing JSESSIONID. For example, "apptype=android; JSESSIONID=ab12" gives
		// "ab12". A matching segment without '=' is skipped, and no match gives "".
		String[] strS = string.split("\\;");
		for (String str : strS) {
			if (str.contains("JSESSIONID")) {
				for (int i = 0; i < str.length(); i++) {
					if (str.charAt(i) == '=') {
						return str.substring(i + 1, str.length()).trim();
					}
				}
			}
		}
		return "";
	}
}
