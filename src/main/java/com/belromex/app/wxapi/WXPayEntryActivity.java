/*
 * Handles WeChat payment callbacks. onCreate and onNewIntent both feed the delivered intent to the
 * same IWXAPI, which calls onResp. onResp posts the outcome on the EventBus, opens a success page
 * for the request code kept in SysApplication, clears mWXPayInfo and closes the activity.
 */
package com.belromex.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.WXPayInfo;
import com.belromex.app.ui.activity.CardPaymentSuccessActivity;
import com.belromex.app.ui.activity.PackageDetail;
import com.belromex.app.ui.activity.PaymentSuccessActivity;
import com.belromex.app.ui.controller.holderView.ActivityController;
import com.belromex.app.utils.BusEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果的回调页面。和支付宝一样发出事件 83 (是否成功, 发起支付的页面),
 * 成功时按支付请求码打开对应的成功页面; 未支付时提示。不显示界面, 处理完就关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * 旧网页版发起支付时保存的订单支付参数
     */
    public static WXPayInfo mWXPayInfo;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // An intent that is not a WeChat callback makes handleIntent return false, and the
        // activity closes at once. Otherwise the activity is closed at the end of onResp.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new callback when the activity is
        // reused instead of recreated.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // All three branches post the same event type with the same page and differ only in the
        // flag, so subscribers get exactly one event per response.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                EventBus.getDefault().post(new BusEvent(83, true, SysApplication.mCurrentRequestPayment));
                toSuccess();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventBus.getDefault().post(new BusEvent(83, false, SysApplication.mCurrentRequestPayment));
                Toast.makeText(this, "支付取消", Toast.LENGTH_SHORT).show();
                break;
            default:
                EventBus.getDefault().post(new BusEvent(83, false, SysApplication.mCurrentRequestPayment));
                Toast.makeText(this, "支付失败 errCode=" + resp.errCode, Toast.LENGTH_SHORT).show();
                break;
        }
        // The saved payment parameters are dropped whatever the outcome.
        mWXPayInfo = null;
        finish();
    }

    /**
     * 与支付宝结果相同: 4117 卡片购买, 4116 购物车订单, 4131 包裹详情(并关闭记录的页面), 4130 只发事件
     */
    private void toSuccess() {
        SysApplication app = (SysApplication) getApplication();
        Intent intent = new Intent();
        // Three separate tests share one intent, and only one code can match. Code 4130, or any
        // other code, starts no page.
        if (app.getPaymentRequestCode() == 4117) {
            intent.setClass(this, CardPaymentSuccessActivity.class);
            startActivity(intent);
        }
        if (app.getPaymentRequestCode() == 4116) {
            intent.setClass(this, PaymentSuccessActivity.class);
            startActivity(intent);
        }
        if (app.getPaymentRequestCode() == 4131) {
            intent.setClass(this, PackageDetail.class);
            // The extra key is spelled "parcle_id", so the receiving page has to read that exact
            // key.
            intent.putExtra("parcle_id", app.getParcelId());
            startActivity(intent);
            // finishAll runs after startActivity, closing the pages recorded by ActivityController
            // while the detail page opens.
            ActivityController.finishAll();
        }
    }
}
