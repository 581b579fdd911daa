/*
 * Bridge method a page calls to pass an image value back.
 */
package com.belromex.app.ui.view;

import android.webkit.JavascriptInterface;

public interface MyJsUpImageInterface {
	/**
	 * 获取图片值
	 */
	@JavascriptInterface
	public void setImage(String image);
	
}
