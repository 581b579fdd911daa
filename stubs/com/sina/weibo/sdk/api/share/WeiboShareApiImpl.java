// Stand-in for the Weibo SDK's IWeiboShareAPI implementation, written for this project.
// A post always succeeds (errCode 0) without reaching Weibo. The answer goes, on the main thread,
// to the sending activity when it is an IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

class WeiboShareApiImpl implements IWeiboShareAPI {

    private static final String KEY_ERR_CODE = "_weibo_standin_err_code";
    private static final String KEY_ERR_MSG = "_weibo_standin_err_msg";

    private final String mAppKey;
    private boolean mRegistered;

    WeiboShareApiImpl(String appKey) {
        mAppKey = appKey;
    }

    @Override
    public boolean registerApp() {
        // True for any non-null key, unlike the SDK, which fails when no Weibo client is
        // installed.
        mRegistered = mAppKey != null;
        return mRegistered;
    }

    @Override
    public boolean sendRequest(final Activity activity, SendMessageToWeiboRequest request,
                               AuthInfo authInfo, String token, WeiboAuthListener authListener) {
        if (request == null || request.message == null) {
            return false;
        }
        if (TextUtils.isEmpty(token) && authInfo != null && authListener != null) {
            new SsoHandler(activity, authInfo).authorize(authListener);
        }
        final Intent result = new Intent();
        result.putExtra(KEY_ERR_CODE, 0);
        result.putExtra(KEY_ERR_MSG, "");
        if (activity instanceof IWeiboHandler.Response) {
            // The answer goes straight to the activity, unlike the SDK, which returns it in an
            // intent that the activity passes to handleWeiboResponse.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleWeiboResponse(result, (IWeiboHandler.Response) activity);
                }
            });
        }
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra(KEY_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
        response.errMsg = intent.getStringExtra(KEY_ERR_MSG);
        handler.onResponse(response);
        return true;
    }
}
