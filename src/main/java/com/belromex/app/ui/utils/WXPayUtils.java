/*
 * Starts a WeChat Pay request from order fields prepared elsewhere, and stores the order where the
 * WeChat pay result activity can read it.
 */
package com.belromex.app.ui.utils;

import android.content.Context;

import com.belromex.app.bean.WXPayInfo;
import com.belromex.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付工具类
 * 
 */
public class WXPayUtils {

	// 调用微信支付
	public static void pay(Context context, WXPayInfo wxPIF) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		msgApi.registerApp("YOUR_WX_APP_ID");
		PayReq request = new PayReq();
		request.appId = "YOUR_WX_APP_ID";
		request.partnerId = wxPIF.getPartnerid();
		request.prepayId = wxPIF.getPrepayid();
		request.packageValue = wxPIF.getPackageValue();
		request.nonceStr = wxPIF.getNoncestr();
		request.timeStamp = wxPIF.getTimestamp();
		request.sign = wxPIF.getSign();
		request.extData = "app data";
		// Stored before sendReq so the order is already in place when the pay result comes back to
		// WXPayEntryActivity.
		WXPayEntryActivity.mWXPayInfo = wxPIF;
		msgApi.sendReq(request);
	}
}
