/*
 * Pulls share data out of the loaded page over a JavaScript bridge named jslis. Each load method
 * runs script that reads a page global and calls back into the matching setter, which fills
 * shareParam. The loads are posted to the WebView's thread, so the setters run later.
 * getShareParam therefore returns an object that is filled in only after the page's script has
 * answered.
 */
package com.belromex.app.ui.view;

import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belromex.app.bean.ShareParam;

/**
 * 自定义webView管理,通过js接口获取页面分享内容
 * 
 */
public class MyWebViewClient extends WebViewClient implements MyJavascriptInterface {

	private WebView mWebView;
	private ShareParam shareParam;
	
	public MyWebViewClient(WebView webView) {
		mWebView = webView;
		// Registers this object under jslis, which exposes every @JavascriptInterface method, the
		// load methods included, to page script.
		mWebView.addJavascriptInterface(this, "jslis");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view,	HttpAuthHandler handler,
			String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}
	
	/**
	 * 获取inviteKey的值
	 */

	@JavascriptInterface
	public void loadJavascriptInterfaceInviteKey() {
		// Reads the page global inviteKey and returns it through setInviteKey; the other load
		// methods follow the same pattern with their own globals.
		loadOnUiThread("javascript:(function(){ window.jslis.setInviteKey(inviteKey);})()");
	}

	/**
	 * 获取图片url
	 */

	@JavascriptInterface
	public void loadJavascriptInterfaceGetImgUrl() {
		loadOnUiThread("javascript:(function(){ window.jslis.setImageUrl(imgUrl);})()");
	}
	
	/**
	 * 获取title
	 */
	@JavascriptInterface
	public void loadJavascriptInterfaceGetShareTitlet() {
		loadOnUiThread("javascript:(function(){ window.jslis.setTitle(shareTitle);})()");
	}

	/**
	 * 获取描述内容
	 */
	@JavascriptInterface
	public void loadJavascriptInterfaceGetItemCaption() {
		loadOnUiThread("javascript:(function(){ window.jslis.setDescContent(descContent);})()");
	}

	/**
	 * 获取导航title
	 */
	@JavascriptInterface
	public void loadJavascriptInterfaceGetTitle() {
		loadOnUiThread("javascript:(function(){ window.jslis.setWebTitle(apptitle);})()");
	}

	
	/**
	 * The page also calls the load methods through jslis, on the bridge thread, where WebView
	 * refuses loadUrl, so the load is posted to the WebView's own thread.
	 */
	private void loadOnUiThread(final String url) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl(url);
			}
		});
	}

	public void initShareContent(){
		// A new object is created on each call, so values from the previous page are dropped; the
		// page-title load is not part of this set.
		shareParam = new ShareParam();
		loadJavascriptInterfaceInviteKey();
		loadJavascriptInterfaceGetShareTitlet();
		loadJavascriptInterfaceGetItemCaption();
		loadJavascriptInterfaceGetImgUrl();
	}
	
	@Override
	@JavascriptInterface
	public void setWebTitle(final String title) {
		// The page title goes into the WebView's tag, not into shareParam.
		mWebView.setTag(title);
	}

	@Override
	@JavascriptInterface
	public void setDescContent(String descContent) {
		shareParam.setDescContent(descContent);
	}

	@Override
	@JavascriptInterface
	public void setTitle(String title) {
		shareParam.setShareTitle(title);
	}
	
	@Override
	@JavascriptInterface
	public void setImageUrl(String imageUrl) {
		shareParam.setImgUrl(imageUrl);
	}
	
	public ShareParam getShareParam() {
		// Returns at once. The fields arrive when the queued scripts call the setters, so a caller
		// that reads immediately may see them unset.
		initShareContent();
		return shareParam;
	}


	@Override
	@JavascriptInterface
	public void setInviteKey(String inviteKey) {
		shareParam.setInviteKey(inviteKey);
	}
}
