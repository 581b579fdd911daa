/*
 * Issues two gift card requests through NetEngine. One looks up which site sold a card and reports
 * the answer only through BusEvent 79. The other reads the account's free balance and writes it
 * into a TextView. Both callbacks arrive on a network thread: the store-site result goes straight
 * to the event bus, while the balance update is moved onto the UI thread of the given activity.
 */
package com.belromex.app.model;

import android.app.Activity;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import cynonor.CsCard;

/**
 * 充值卡(礼品卡)相关请求
 */
public class GiftCardManager {

    private static GiftCardManager mGiftCardManager = new GiftCardManager();

    private GiftCardManager() {
    }

    public static GiftCardManager getInstance() {
        return mGiftCardManager;
    }

    /**
     * 查询充值卡是在哪个网站购买的。结果用 BusEvent 79 发出: 成功时 booleanParam 为 true,
     * strParam 为网站名; 卡不存在或请求失败时 booleanParam 为 false, strParam 为服务器的错误信息。
     *
     * @param cardNum 卡号 (已去掉 "-")
     */
    public void getGiftCardStoresiteRequest(String cardNum) {
        CsCard.GetGiftCardStoresiteRequest.Builder builder = CsCard.GetGiftCardStoresiteRequest.newBuilder();
        builder.setGiftCard(cardNum);
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.GetGiftCardStoresiteResponse>() {
            @Override
            public void onSuccess(CsCard.GetGiftCardStoresiteResponse response) {
                // Subscribers tell success from failure by booleanParam alone; on success strParam
                // carries the site name.
                EventBus.getDefault().post(new BusEvent(79, true, response.getStoresite()));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // ret is dropped, and errMsg is whatever the server or NetEngine produced, which
                // on network errors is an exception text.
                EventBus.getDefault().post(new BusEvent(79, false, errMsg));
            }
        });
    }

    /**
     * 充值卡账户余额, 显示在 balanceTv 上
     */
    public void showGiftCardBalance(final Activity activity, final TextView balanceTv) {
        CsCard.GetGiftCardBalanceRequest.Builder builder = CsCard.GetGiftCardBalanceRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.GetGiftCardBalanceResponse>() {
            @Override
            public void onSuccess(final CsCard.GetGiftCardBalanceResponse response) {
                // Views may only be touched on the UI thread, so the text is set through
                // runOnUiThread rather than in this network callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The balance is filled into the recharge_order_detail_price format string
                        // with String.format.
                        balanceTv.setText(String.format(activity.getString(R.string.recharge_order_detail_price),
                                response.getFreeBalance()));
                    }
                });
            }

            // On failure the TextView keeps whatever it showed before.
            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }
}
