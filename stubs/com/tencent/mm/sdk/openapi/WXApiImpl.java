// Stand-in for the old WeChat SDK's IWXAPI implementation, written for this project.
// It acts as an installed WeChat that answers at once, with no real account:
// a sign-in gets an auth code derived from the app id, a share succeeds,
// and a payment is cancelled (unpaid) unless a test called WXAPIFactory.setPaidForTest(true).
// The answer goes, on the main thread, to <package>.wxapi.WXPayEntryActivity (payments) or
// <package>.wxapi.WXEntryActivity when the app declares it, else to the calling context when it
// is an IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.nio.charset.Charset;
import java.util.UUID;

class WXApiImpl implements IWXAPI {

    private static final String KEY_ERR_CODE = "_wxapi_standin_err_code";
    private static final String KEY_TRANSACTION = "_wxapi_standin_transaction";
    private static final String KEY_AUTH_CODE = "_wxapi_standin_auth_code";
    private static final String KEY_AUTH_STATE = "_wxapi_standin_auth_state";

    private final Context mContext;
    private String mAppId;

    WXApiImpl(Context context, String appId) {
        mContext = context;
        mAppId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        mAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here, unlike the SDK, which reports whether WeChat is installed.
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        // Always true here, unlike the SDK, which checks the installed WeChat's version.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null) {
            return false;
        }
        final Intent intent = new Intent();
        intent.putExtra(KEY_TRANSACTION, req.transaction);
        if (req instanceof SendAuth.Req) {
            // the same WeChat user signing in to the same app: the same code
            String code = UUID.nameUUIDFromBytes((mAppId + ":auth")
                    .getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
            intent.putExtra(KEY_AUTH_CODE, code);
            intent.putExtra(KEY_AUTH_STATE, ((SendAuth.Req) req).state);
        }
        boolean pay = req instanceof PayReq;
        intent.putExtra(KEY_ERR_CODE, pay && !WXAPIFactory.sPaid
                ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
        final String entry = mContext.getPackageName()
                + (pay ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(intent, entry);
            }
        });
        return true;
    }

    private void deliver(Intent intent, String entry) {
        intent.setClassName(mContext.getPackageName(), entry);
        if (mContext.getPackageManager().resolveActivity(intent, 0) != null) {
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } else if (mContext instanceof IWXAPIEventHandler) {
            handleIntent(intent, (IWXAPIEventHandler) mContext);
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(KEY_ERR_CODE)) {
            return false;
        }
        BaseResp resp;
        if (intent.hasExtra(KEY_AUTH_CODE)) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = intent.getStringExtra(KEY_AUTH_CODE);
            authResp.state = intent.getStringExtra(KEY_AUTH_STATE);
            resp = authResp;
        } else {
            resp = new BaseResp();
        }
        resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
