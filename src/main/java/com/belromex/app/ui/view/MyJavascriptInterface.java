/*
 * Methods that page JavaScript calls through the WebView bridge to hand over share data (invite
 * key, image URL, title, description) and the page title.
 */
package com.belromex.app.ui.view;

import android.webkit.JavascriptInterface;

public interface MyJavascriptInterface {

	/**
	 * 获取邀请码对应值
	 */
	@JavascriptInterface
	void setInviteKey(String inviteKey);

	/**
	 * 获取图片url
	 */
	@JavascriptInterface
	void setImageUrl(String imageUrl);

	/**
	 * 获取title
	 */
	@JavascriptInterface
	void setTitle(String title);

	/**
	 * 获取描述内容
	 */
	@JavascriptInterface
	void setDescContent(String descContent);

	/**
	 * 设置webview对应title
	 * 
	 * @param title
	 */
	@JavascriptInterface
	void setWebTitle(String title);

}
