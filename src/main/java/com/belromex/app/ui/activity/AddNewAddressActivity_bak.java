/*
 * Screen hosting a web page for adding a delivery address. setInitView sets up the title bar with
 * a back label and a refresh action, builds the page URL from the account's uin and H5 ticket,
 * loads it, and installs the clients through init. The WebViewClient closes the activity as soon
 * as the page tries to navigate to any URL other than that one, and the progress bar follows the
 * load progress.
 */
package com.belromex.app.ui.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.view.TitleBarView;

public class AddNewAddressActivity_bak extends BaseActivity {
	private WebView addAddressWv;
	private ProgressBar mPb;
	//标题栏
	private RelativeLayout titleBarLayout;
	private TextView packageAddressTv;
	private TextView refreshTv;

	private View rootView;
	private String addUrl;

	@Override
	public View setInitView() {
		rootView = LayoutInflater.from(this).inflate(R.layout.add_new_address_h5, null);
		TitleBarView titleBarView = new TitleBarView(rootView);
		//标题栏
		titleBarLayout = titleBarView.getCommonTitle();

		mPb = (ProgressBar) rootView.findViewById(R.id.add_new_address_pb);
		addAddressWv = (WebView) rootView.findViewById(R.id.add_address_wv);

		packageAddressTv = titleBarView.getPackageAddressTv();
		packageAddressTv.setOnClickListener(this);

		titleBarLayout.findViewById(R.id.img_title_right).setVisibility(View.GONE);
		((TextView)titleBarLayout.findViewById(R.id.tv_title)).setText("新增收货地址");
		refreshTv = (TextView) titleBarLayout.findViewById(R.id.tv_title_right);
		refreshTv.setVisibility(View.VISIBLE);
		refreshTv.setOnClickListener(this);
		refreshTv.setText(getResources().getString(R.string.String_refresh));


		AccountManager accountManager = AccountManager.getInstance();
		// The query string is appended directly: with uin 123 the URL ends in
		// ?decorator=empty&uin=123&ticket= followed by the ticket value. addUrl is kept in a field
		// because refresh reloads it and init compares navigations against it.
		addUrl = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.ADD_ADDRESS) + "?decorator=empty&uin="
				+ accountManager.mUin + "&ticket=" + accountManager.mH5Ticket;
		addAddressWv.loadUrl(addUrl);
		addAddressWv.getSettings().setJavaScriptEnabled(true);
		init(addUrl);
		addAddressWv.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isHandled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// WebView可后退时按返回键直接关闭页面
					if (keyCode == KeyEvent.KEYCODE_BACK && addAddressWv.canGoBack()) {
						finish();
						isHandled = true;
					}
				}
				// Returning false when the WebView cannot go back leaves Back to the activity's
				// default handling.
				return isHandled;
			}
		});
		return rootView;	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.package_address_tv:
			finish();
				break;
			case R.id.tv_title_right:
				addAddressWv.loadUrl(addUrl);
				break;
		default:
			break;
		}
	}

	/**
	 * The addUrl parameter shadows the field and holds the same value; it is final so the
	 * anonymous client can capture it.
	 */
	public void init(final String addUrl) {
		addAddressWv.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("AddNew", "--------------url: " + url);
				// 根据 URL 判断页面间的跳转
				if (url != null && !url.equals(addUrl)) {
					finish();
				}
				// Always true, so the WebView never follows a link itself: a request for addUrl is
				// swallowed without reloading, and any other non-null URL closes the screen.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The bar is visible from page start until page finish, and is hidden with
				// INVISIBLE so the layout keeps its space.
				mPb.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				mPb.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}

			});

		addAddressWv.setWebChromeClient(new WebChromeClient() {  
	        @Override  
	        public void onProgressChanged(WebView view, int newProgress) {  
	        	// newProgress runs from 0 to 100, which matches ProgressBar's default maximum of
	        	// 100.
	        	mPb.setProgress(newProgress);
	            super.onProgressChanged(view, newProgress);  
	        }
	    });
	}
}
