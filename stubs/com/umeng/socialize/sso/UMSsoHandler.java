// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.sso.UMSsoHandler), written for this project.
// No platform app is launched, so an authorize never leaves a result pending.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class UMSsoHandler {

    private final String mAppId;
    private final String mAppKey;

    protected UMSsoHandler(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    /** Request code of the platform's authorize activity. */
    public abstract int getRequestCode();

    public abstract SHARE_MEDIA getPlatform();

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return mAppKey;
    }

    /** Hands an activity result to the handler; nothing is pending in this stand-in. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** Callers also register the handler with SocializeConfig.setSsoHandler, which is what counts here. */
    public void addToSocialSDK() {
    }
}
