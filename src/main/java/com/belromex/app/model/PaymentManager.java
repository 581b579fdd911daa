/*
 * Handles the client side of payments for gift-card recharge and gift-card orders through the
 * Alipay and WeChat Pay SDKs. recharge submits an order and applyForDirect fetches its pay string;
 * applyForDirect and payGiftCardOrder then pass that string to aliPay or wechatPay by pay method.
 * Each step uses the static context stored by getInstance, cast to Activity or BaseActivity, so
 * getInstance must first be called with such an activity. Results come back as BusEvent 83 with a
 * success flag and SysApplication.mCurrentRequestPayment, plus toasts and closing the activity's
 * loading view.
 */
package com.belromex.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.CardPaymentSuccessActivity;
import com.belromex.app.ui.activity.PackageDetail;
import com.belromex.app.ui.activity.PaymentSuccessActivity;
import com.belromex.app.ui.controller.holderView.ActivityController;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import cynonor.CsCard;

public class PaymentManager {

    /**
     * Shared by all calls and overwritten by each getInstance; every method reads whichever
     * context was set last.
     */
    private static Context mCtx;
    private static PaymentManager paymentManager = new PaymentManager();

    private PaymentManager() {
    }

    public static PaymentManager getInstance(Context context) {
        mCtx = context;
        // Dereferences the context, so a null argument throws here after it has already been
        // stored.
        LogUtils.d(mCtx.getClass().getName() + "--------------------------");
        return paymentManager;
    }

    /**
     * Pays on a new thread and reports the result through MyHandler; payInfo goes to PayTask
     * exactly as received.
     */
    public void aliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) mCtx);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo, true);
                // The raw result string travels as msg.obj, and PayResult parses it in
                // handleMessage.
                Message msg = new Message();
                msg.obj = result;
                // Looper.prepare gives this worker thread a message queue, so the MyHandler
                // created next binds to it and handleMessage runs on this thread; Looper.loop then
                // keeps the thread dispatching messages.
                Looper.prepare();
                MyHandler handler = new MyHandler();
                handler.sendMessage(msg);
                Looper.loop();
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * If WeChat is not installed or does not support the API, closes loading and shows a toast on
     * the UI thread; otherwise builds a PayReq from payInfo and sends it.
     */
    public void wechatPay(String payInfo) {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(mCtx, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
        if (!sIsWXAppInstalledAndSupported) {
            // 未安装微信提示
            ((BaseActivity) mCtx).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((BaseActivity) mCtx).closeLoading();
                    Toast.makeText(mCtx, mCtx.getString(R.string.wxpay_uninstall_msg), Toast.LENGTH_SHORT).show();
                }
            });

        } else {
            // payInfo is read as key=value pairs joined by '&'; a pair with nothing after '=' is
            // skipped, and a later duplicate key overwrites an earlier one.
            String[] newStr = payInfo.split("&");
            Map<String, String> map = new HashMap<String, String>();
            for (int i = 0; i < newStr.length; i++) {
                // Only the text between the first and second '=' is kept. Example:
                // packageValue=X=WXPay splits into packageValue, X and WXPay, so the map holds X
                // and the tail is added back below.
                String[] tStr = newStr[i].split("=");
                if (tStr.length > 1) {
                    map.put(tStr[0], tStr[1]);
                }

            }
            try {
                PayReq req = new PayReq();
                req.appId = map.get("appid");
                req.partnerId = map.get("partnerid");
                req.prepayId = map.get("prepayid");
                req.nonceStr = map.get("noncestr");
                req.timeStamp = map.get("timestamp");
                // Restores the part the split dropped; if the key is missing, the Java
                // concatenation yields null=WXPay.
                req.packageValue = map.get("packageValue") + "=WXPay";
                req.sign = map.get("sign");
                req.extData = "app data"; // optional
                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                msgApi.sendReq(req);
                ((BaseActivity) mCtx).closeLoading();
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                ((BaseActivity) mCtx).closeLoading();
                // Any exception while building or sending the request posts event 83 with false.
                EventBus.getDefault().post(new BusEvent(83, false, SysApplication.mCurrentRequestPayment));
            }

        }

    }

    /**
     * Parses the Alipay result and routes it. Status 9000 posts success and opens a screen chosen
     * by the app's payment request code; any other status posts failure and shows a toast.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = new PayResult((String) msg.obj);
            payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为“9000”则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {

                Intent intent = new Intent();
                // Requires mCtx to be an Activity whose application is a SysApplication.
                SysApplication app = (SysApplication) ((Activity) mCtx).getApplication();
                EventBus.getDefault().post(new BusEvent(83, true, SysApplication.mCurrentRequestPayment));
                // The request code decides what follows: 4117 and 4116 open different success
                // screens, 4130 opens nothing, and 4131 opens PackageDetail with the parcel id and
                // then calls ActivityController.finishAll.
                if (app.getPaymentRequestCode() == 4117) {
                    intent.setClass(mCtx, CardPaymentSuccessActivity.class);//卡片购买
                    mCtx.startActivity(intent);
                }
                if (app.getPaymentRequestCode() == 4116) {
                    intent.setClass(mCtx, PaymentSuccessActivity.class);//购物车购买
                    mCtx.startActivity(intent);
                }
                if (app.getPaymentRequestCode() == 4130) {
                }
                if (app.getPaymentRequestCode() == 4131) {
                    intent.setClass(mCtx, PackageDetail.class);
                    intent.putExtra("parcle_id", app.getParcelId());
                    mCtx.startActivity(intent);
                    //清除所有的activity
                    ActivityController.finishAll();
                }

            } else {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                // “8000”代表支付结果还在等待确认
                EventBus.getDefault().post(new BusEvent(83, false, SysApplication.mCurrentRequestPayment));
                // 8000 and 6001 get their own messages; for any other status the status itself is
                // shown in the toast.
                if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(mCtx, "支付结果确认中", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(mCtx, "支付取消", Toast.LENGTH_SHORT).show();
                } else {
                    // 其他值就可以判断为支付失败
                    Toast.makeText(mCtx, "支付失败 errCode=" + resultStatus, Toast.LENGTH_SHORT).show();
                }
            }
            if ("".equals(SysApplication.mCurrentRequestPayment)) {
                ((BaseActivity) mCtx).closeLoading();
            }

        }
    }

    // 充值
    public void recharge(float money, final int payMethod, long parcelId, float shipFee, final BaseActivity activity) {
        // Submits the recharge order with amount, pay method, parcel id and estimated shipping
        // fee; the returned order id goes straight to applyForDirect, which starts the payment.
        CsCard.SubmitDirectGiftCardOrderRequest.Builder builder = CsCard.SubmitDirectGiftCardOrderRequest.newBuilder();
        builder.setAmount(money)
                .setPayMethod(payMethod)
        .setParcelId(parcelId)
        .setEstimateShippingFee(shipFee);
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.SubmitDirectGiftCardOrderResponse>() {
            @Override
            public void onSuccess(CsCard.SubmitDirectGiftCardOrderResponse response) {
                applyForDirect(payMethod, response.getOrderId(), activity);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Posts to the main looper so closeLoading and the toast run on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeLoading();
                        Toast.makeText(activity, "充值失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * payMethod 1 goes to aliPay and 2 to wechatPay; with any other value nothing more happens
     * once the pay string arrives, and the loading view is left open.
     */
    public void applyForDirect(final int payMethod, long order, final BaseActivity activity) {
        CsCard.ApplyForDirectGiftCardOrderPayRequest.Builder builder = CsCard.ApplyForDirectGiftCardOrderPayRequest.newBuilder();
        builder.setPayMethod(payMethod)
                .setOrderId(order);
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.ApplyForDirectGiftCardOrderPayResponse>() {
            @Override
            public void onSuccess(CsCard.ApplyForDirectGiftCardOrderPayResponse response) {
                String payInfo = response.getPayInfo();
                switch (payMethod){
                    case 1:
                        aliPay(payInfo);
                        break;
                    case 2:
                        wechatPay(payInfo);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeLoading();
                        Toast.makeText(activity, "充值失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // 发起支付
    public void payGiftCardOrder(final String payMethod, long order, final BaseActivity activity) {
        // The (int) cast keeps only the low 32 bits of the order id, so ids above 2147483647 wrap
        // to other values.
        CsCard.PayGiftCardOrderRequest.Builder builder = CsCard.PayGiftCardOrderRequest.newBuilder();
        builder.setPaymentCode(payMethod)
                .setGiftCardOrderId((int) order);
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.PayGiftCardOrderResponse>() {
            @Override
            public void onSuccess(CsCard.PayGiftCardOrderResponse response) {
                String payInfo = response.getPayInfo();
                // Here the pay method is matched as a string, alipay or wxap; any other code skips
                // payment but still closes loading.
                if ("alipay".equals(payMethod)) {
                    aliPay(payInfo);
                } else if ("wxap".equals(payMethod)) {
                    wechatPay(payInfo);
                }
                // Loading is closed as soon as the payment call returns, and aliPay has only
                // started its thread by then.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeLoading();
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        activity.closeLoading();
                        Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
