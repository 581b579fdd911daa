// Stand-in for the QQ SDK (com.tencent.tauth.Tencent), written for this project.
// No real account: login completes at once with an openid derived from the app id and a token
// derived from the app id and the call; shares complete at once. Answers come straight to the
// listener, so onActivityResult has nothing left to do.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

    private static final long EXPIRES_IN = 7776000L;
    private static final Map<String, Tencent> sInstances = new HashMap<>();
    private static int sCallCount;

    private final QQToken mQQToken;

    private Tencent(String appId) {
        mQQToken = new QQToken(appId);
    }

    /** One instance, and so one session, per app id. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = sInstances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            sInstances.put(appId, tencent);
        }
        return tencent;
    }

    /**
     * Unlike the SDK, no QQ login screen is shown: listener.onComplete runs on the caller's thread
     * before login returns, and activity is ignored.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String appId = mQQToken.getAppId();
        String openId = derive(appId, "openid").toUpperCase();
        String token = derive(appId, scope, nextCall()).toUpperCase();
        mQQToken.setOpenId(openId);
        mQQToken.setAccessToken(token, String.valueOf(EXPIRES_IN));
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", token);
            response.put("expires_in", EXPIRES_IN);
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return mQQToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    /**
     * Unlike the SDK, QQ is not opened and params is ignored; the listener completes before this
     * returns.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shareDone(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareDone(listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void shareDone(IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }

    private static synchronized String nextCall() {
        return String.valueOf(++sCallCount);
    }

    private static String derive(String... parts) {
        return UUID.nameUUIDFromBytes(String.join(":", parts).getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
    }
}
