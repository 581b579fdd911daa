/*
 * Fetches the currencies of the user's coupons for a page number and keeps the latest list in
 * memory. It posts BusEvent 101 once the list is replaced, so screens can re-read getDatas(). The
 * request goes through NetEngine, so the callback and the write to mDatas happen on a network
 * thread. A failed request leaves the previous list in place.
 */
package com.belromex.app.model;

import com.belromex.app.bean.CouponCurrencyInfoData;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsUser;

/**
 * 礼券的币种列表。请求不带币种代码时, 服务器在 currencylist 里返回用户礼券的各个币种。
 */
public class CouponDataManager {

    private static CouponDataManager mCouponDataManager = new CouponDataManager();

    /**
     * 最近一次取到的币种, 取到之前或没有币种时为 null
     */
    private List<CouponCurrencyInfoData> mDatas;

    private CouponDataManager() {
    }

    public static CouponDataManager getInstance() {
        return mCouponDataManager;
    }

    public List<CouponCurrencyInfoData> getDatas() {
        return mDatas;
    }

    /**
     * 取礼券的币种列表, 成功后替换 getDatas() 并发出 BusEvent 101; 失败时不发事件
     */
    public void getCouponDataList(int pageNo) {
        CsUser.MyShippingCouponListRequest.Builder builder = CsUser.MyShippingCouponListRequest.newBuilder();
        builder.setPagenum(pageNo);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.MyShippingCouponListResponse>() {
            @Override
            public void onSuccess(CsUser.MyShippingCouponListResponse response) {
                // Each server currency becomes a bean holding its code and sign, in the order the
                // server lists them.
                List<CouponCurrencyInfoData> datas = new ArrayList<>();
                for (CsUser.CouponCurrency currency : response.getCurrencylistList()) {
                    datas.add(new CouponCurrencyInfoData(currency.getCurrencycode(), currency.getCurrencysign()));
                }
                // 没有币种时保持 null: 礼券页 onPause 按当前页取币种, 空列表会越界
                mDatas = datas.size() > 0 ? datas : null;
                // Posted only after mDatas is set, so a subscriber that reads getDatas() sees the
                // new list or null.
                EventBus.getDefault().post(new BusEvent(101, null));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }
}
