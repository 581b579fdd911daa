/*
 * Helpers for URL strings: mapping a shop URL to a page title, pulling a value out of a cookie or
 * other string, and loading a URL in a WebView with the app's query parameters appended.
 */
package com.belromex.app.ui.utils;

import android.webkit.WebView;

import com.belromex.app.R;
import com.belromex.app.base.SysApplication;
import com.belromex.app.ui.view.ActionBarView;

public class MyStringUtil {

	private static String[] urls ;
	private static String[] titles ;

	public static String getTitleStr(String url) {
		String str = "";
		// urls and titles are loaded once from resources and paired by index, so my_title needs at
		// least as many entries as my_url.
		if(urls==null || titles ==null){
			urls = SysApplication.getInstance().getResources().getStringArray(R.array.my_url);
			titles = SysApplication.getInstance().getResources().getStringArray(R.array.my_title);
		}
		for (int i = 0; i < urls.length; i++) {
			// The first matching prefix wins; the method returns "" when none matches.
			if(url.startsWith("http://www.shop.example/"+urls[i])){
			String result = titles[i];
			str = result;
			break;
		}
		}
		return str;
	}

	/**
	 * 从 Cookie 字符串中截取 JSESSIONID 的值
	 * 
	 * @param str
	 *            Cookie 字符串
	 * @return 返回截取后的字符串，找不到时返回空字符串
	 */
	public static String getWantStr(String str) {
		// For example, "lang=en; JSESSIONID=ABC123" splits into two segments. The second contains
		// JSESSIONID and yields "ABC123", taken after its first '=' and trimmed.
		String[] wants = str.split("\\;");
		for (String want : wants) {
			if (want.contains("JSESSIONID")) {
				for (int i = 0; i < want.length(); i++) {
					if (want.charAt(i) == '=') {
						return want.substring(i+1, want.length()).trim();
					}
				}
			}
		}
		return "";
	}
	public String getWantStr(String str, String target, char endStr) {
		StringBuilder str2 = new StringBuilder();
		// split treats target as a regular expression. When target does not occur, index 1 does
		// not exist and this throws ArrayIndexOutOfBoundsException. With "id=42&x=1", "id=" and
		// '&', the result is "42".
		String str1 = str.split(target)[1];
		for (int i = 0; i < str1.length(); i++) {
			char ch = str1.charAt(i);
			if (ch != endStr) {
				str2.append(ch);
			} else {
				return str2.toString();
			}
		}
		return str2.toString();
	}
	
	
	/**
	 * Appends the app parameters after '?' or '&', depending on whether the url already has a
	 * query, and shows the same final URL as the action bar title.
	 */
	public static void webViewSetUrl(WebView webView,ActionBarView appActionBar,String url){
		if (url.contains("?") ) {
			webView.loadUrl(url + "&apptype=android&decorator=empty");
			appActionBar.setURLTitle(url
					+ "&apptype=android&decorator=empty");
		} else {
			webView.loadUrl(url + "?apptype=android&decorator=empty");
			appActionBar.setURLTitle(url
					+ "?apptype=android&decorator=empty");
		}
	}
	
}
