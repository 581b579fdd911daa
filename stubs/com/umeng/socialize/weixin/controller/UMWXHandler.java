// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.weixin.controller.UMWXHandler), written for this project.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean mToCircle;
    private boolean mRefreshTokenAvailable = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        super(appId, appSecret);
    }

    public void setRefreshTokenAvailable(boolean available) {
        mRefreshTokenAvailable = available;
    }

    /** true: the handler backs WEIXIN_CIRCLE instead of WEIXIN. */
    public void setToCircle(boolean toCircle) {
        mToCircle = toCircle;
    }

    @Override
    public int getRequestCode() {
        return 10086;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return mToCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }
}
