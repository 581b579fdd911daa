/*
 * Typed getters and setters over the application's default SharedPreferences, with one string or
 * boolean key per value. Every method is static and synchronized on the class. Each setter commits
 * synchronously, which blocks the caller until the write finishes and makes the value visible to
 * the next getter on any thread. The session id kept here is written by a WebView client from the
 * JSESSIONID cookie and read by ShopCartNubmerUtil for its server requests.
 */
package com.belromex.app.ui.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belromex.app.base.SysApplication;

public class PreferencesUtil {

	private static SharedPreferences preferences = null;

	private static synchronized SharedPreferences getPreferences() {
		// Created on first use from the SysApplication instance and then cached for the life of
		// the process.
		if (preferences == null) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(SysApplication.getInstance());
		}
		return preferences;
	}

	public static synchronized void setUrlKey(String urlKey) {
		getPreferences().edit().putString("urlkey", urlKey).commit();
	}

	public static synchronized String getUrlKey() {
		// Defaults to "people/" when never set, unlike the other string keys, which default to "".
		return getPreferences().getString("urlkey", "people/");
	}
	public static synchronized void setLoginType(String loginType) {
		getPreferences().edit().putString("loginType", loginType).commit();
	}

	public static synchronized String getLoginType() {
		return getPreferences().getString("loginType", "");
	}
	public static synchronized void setCustomerId(String customerId) {
		getPreferences().edit().putString("customerId", customerId).commit();
	}

	public static synchronized String getCustomerId() {
		return getPreferences().getString("customerId", "");
	}
	public static synchronized void setInNumber(String inNumber) {
		getPreferences().edit().putString("inNumber", inNumber).commit();
	}

	public static synchronized String getInNumber() {
		return getPreferences().getString("inNumber", "");
	}
	public static synchronized void setSessionId(String sessionId) {
		getPreferences().edit().putString("sessionId", sessionId).commit();
	}

	public static synchronized String getSessionId() {
		return getPreferences().getString("sessionId", "");
	}

	public static synchronized void setAccount(String username) {
		// Stored under the key "username", even though the accessors are named Account.
		getPreferences().edit().putString("username", username).commit();
	}

	public static synchronized String getAccount() {
		return getPreferences().getString("username",
				"");
	}
	public static synchronized void setIsLogin(boolean islogin) {
		getPreferences().edit().putBoolean("isLogin", islogin).commit();
	}

	public static synchronized boolean getIsLogin() {
		// Returns false until setIsLogin(true) has been stored.
		return getPreferences().getBoolean("isLogin",false);
	}
	
	public static synchronized void setKey(String key) {
		getPreferences().edit().putString("key", key).commit();
	}
	
	public static synchronized String getKey() {
		return getPreferences().getString("key", "");
	}
	
	public static synchronized void setNickName(String nickname) {
		getPreferences().edit().putString("nickname", nickname).commit();
	}
	
	public static synchronized String getNickName() {
		return getPreferences().getString("nickname", "");
	}
	
	
	public static synchronized void setSearchData(String search) {
		getPreferences().edit().putString("search", search).commit();
	}
	
	public static synchronized String getSearchData() {
		return getPreferences().getString("search", "");
	}
}
