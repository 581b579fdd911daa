/*
 * Receives WeChat callbacks. handleIntent passes each response to onResp. A login authorization
 * sends its code to AccountManager for third-party login, and every other response is forwarded to
 * ShareActivity. The static LoginActivity.WX_LOGIN flag ties a callback to a login that was
 * started on the login screen.
 */
package com.belromex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belromex.app.model.AccountManager;
import com.belromex.app.ui.activity.LoginActivity;
import com.belromex.app.ui.activity.ShareActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信的回调页面 (微信按名字调用)。登录授权的结果交给第三方登录, 分享的结果交回 ShareActivity。
 * 不显示界面, 处理完就关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish follows straight after the intent is handed over, so this activity never stays
        // open on its own.
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The flag is cleared before the error code is checked, so a denied or cancelled
        // authorization also ends the pending login. An authorization response that arrives
        // without the flag set falls to the share branch.
        if (resp instanceof SendAuth.Resp && LoginActivity.WX_LOGIN) {
            LoginActivity.WX_LOGIN = false;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // 授权码即此微信账号在本应用的凭证
                String code = ((SendAuth.Resp) resp).code;
                AccountManager.getInstance().loginByThirdPlatform(AccountManager.THIRD_PLATFROM_WX, code, code, this);
            }
        } else {
            // Copying getIntent keeps the extras the SDK delivered, so ShareActivity receives the
            // same data this activity got.
            Intent intent = new Intent(getIntent());
            intent.setClass(this, ShareActivity.class);
            // 回到打开着的分享页 (onNewIntent), 不另开一个没有分享内容的
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
