// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler), written for this project.
// No real account: authorize() completes at once with a uid derived from the app key and a
// token derived from the app key and the call.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.nio.charset.Charset;
import java.util.UUID;

public class SsoHandler {

    private static final String EXPIRES_IN = "2592000";
    private static int sCallCount;

    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        // The activity is not kept, unlike the SDK, which starts the Weibo sign-in from it.
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        String appKey = mAuthInfo.getAppKey();
        UUID user = uuid(appKey + ":uid");
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(1000000000L + Math.abs(user.getMostSignificantBits() % 9000000000L)));
        values.putString("access_token", "2.00" + uuid(appKey + ":token:" + nextCall()).toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN);
        listener.onComplete(values);
    }

    /** The answer already went to the listener; nothing is pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static synchronized int nextCall() {
        return ++sCallCount;
    }

    private static UUID uuid(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")));
    }
}
