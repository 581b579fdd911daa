// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), written for this project.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** Sends a request; WeChat's answer comes back later as a BaseResp. */
    boolean sendReq(BaseReq req);

    /** Passes the response an intent carries to handler; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
