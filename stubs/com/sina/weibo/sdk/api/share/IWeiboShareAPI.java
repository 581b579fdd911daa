// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.IWeiboShareAPI), written for this project.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    boolean registerApp();

    /** Passes the response an intent carries to handler; false when it carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    /** Posts request; without a token it signs in first and reports that to authListener. */
    boolean sendRequest(Activity activity, SendMessageToWeiboRequest request, AuthInfo authInfo,
                        String token, WeiboAuthListener authListener);
}
