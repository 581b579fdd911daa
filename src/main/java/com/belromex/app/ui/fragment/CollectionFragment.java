/*
 * Shows the collection page in a WebView and decides for each link whether to stay or open a new
 * fragment. Login links go to the login screen. isSkip compares the link's path with the
 * collection base path: matching links stay in this WebView and the rest open in
 * OtherPageFragment. The action bar gets share, a menu toggle and a search button, and timers and
 * analytics page tracking follow resume and pause.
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

public class CollectionFragment extends BaseFragment<CollectionFragment> {
	
    private WebView webView;
    private ActionBarView actionBar;
    private MyWebViewClient mMyWebViewClient;
    private MainActivity mainActivity;
	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_webview;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {
		mainActivity=(MainActivity) mActivity;
        webView = (WebView) findViewById(R.id.fragment_webview);

        mMyWebViewClient = new MyWebViewClient(webView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("http://d.shop.example/login")) {
                    mainActivity.swtichFragment(LoginFragment.class,"http://d.shop.example/login?weixinInstall=1&",false);
                } else if (!isSkip(url, "http://d.shop.example/collection")){
                	MyStringUtil.webViewSetUrl(view, actionBar, url);
                }else {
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
        webView.loadUrl("http://d.shop.example/collection?apptype=android&decorator=empty");
        actionBar.setURLTitle("http://d.shop.example/collection?apptype=android&decorator=empty");
	}
	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) mActivity).notifyCartNumberChanged(true);
		webView.resumeTimers();
		// Buttons and popup items are set again on every resume; the search button opens
		// SearchFragment.
		if (null != actionBar) {
			actionBar.setRightButtonAction(true, webView);
			actionBar.setPopWindowItem(false, true, true, false, null);
			actionBar.setSecondButtonAction(true, R.drawable.bar_seacher,
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							((MainActivity)mActivity).swtichFragment(SearchFragment.class, false);
						}
					});
		}
		MobclickAgent.onPageStart("CollectionFragment");

	}
	@Override
	public void onPause() {
		super.onPause();
        webView.pauseTimers();
        MobclickAgent.onPageEnd("CollectionFragment");

	}
	@Override
	protected void onCreateActionBar() {
		actionBar = getAppActionBar();
		actionBar.setOnClickShareListener(new ActionBarView.OnClickShareListener() {
		
			@Override
			public void OnClickShareListener() {
				ShareParam share=mMyWebViewClient.getShareParam();
				share.setShareLink(webView.getUrl());
				actionBar.initSharePopw(share);

			}
		});
		actionBar.setLeftButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                MainActivity mainActivity=(MainActivity)mActivity;
                SlidingMenu slidingMenu =mainActivity.getSlidingMenu();
                if(null!=slidingMenu){
                    slidingMenu.toggle();
                }
			}
		});
	}
    // 判断是否页面跳转
    private boolean isSkip(String url,String oldUrl){
    	String urlStr=oldUrl;
    	String[] subUrl=urlStr.split("/");
    	if(url.contains("?")){
    		// The query is cut off first so parameters never affect the segment comparison.
    		url=url.substring(0,url.indexOf('?'));
    	}
    	String[] subNewUrl=url.split("/");
    	int endIndex=subUrl.length-1;
		return subNewUrl.length<=endIndex || !(subUrl[endIndex].equals(subNewUrl[endIndex]));
    }
}
