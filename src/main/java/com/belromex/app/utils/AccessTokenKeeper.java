/*
 * Persists the Weibo SDK Oauth2AccessToken in a private SharedPreferences file and rebuilds it
 * later. writeAccessToken stores uid, token and the absolute expiry in milliseconds.
 * readAccessToken turns that expiry back into remaining seconds and lets
 * Oauth2AccessToken.parseAccessToken build the token from a Bundle.
 */
package com.belromex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 微博授权 Token 的保存与读取（SharedPreferences）
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    /**
     * 保存 Token 对象到 SharedPreferences
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (null == context || null == token) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        // 保存的是到期的时间点（毫秒）
        editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
        // commit writes synchronously, so a read right after this call sees the new values.
        editor.commit();
    }

    /**
     * 从 SharedPreferences 读取 Token 信息，没有保存过时返回 null
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Only the token key decides whether anything was saved; a missing uid reads back as an
        // empty string.
        if (!pref.contains(KEY_ACCESS_TOKEN)) {
            return null;
        }
        long expiresTime = pref.getLong(KEY_EXPIRES_IN, 0);
        // Remaining lifetime in seconds, clamped to 0 below: an expiry 90,000 ms ahead gives "90",
        // and one already past gives "0".
        long seconds = (expiresTime - System.currentTimeMillis()) / 1000;
        Bundle values = new Bundle();
        values.putString(KEY_UID, pref.getString(KEY_UID, ""));
        values.putString(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, ""));
        values.putString(KEY_EXPIRES_IN, String.valueOf(seconds > 0 ? seconds : 0));
        return Oauth2AccessToken.parseAccessToken(values);
    }
}
