// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo), written for this project.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo key; the redirect address and scope are not used by this stand-in. */
public class AuthInfo {

    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
