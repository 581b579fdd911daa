/*
 * Holds three badge counts in static fields shared by the whole app. getOrderCount replaces them
 * from the server and Logout resets them; both then post BusEvent 50 so badge views re-read the
 * fields. In the success path the fields are written on the network thread, and in Logout on the
 * caller's thread.
 */
package com.belromex.app.model;

import android.util.Log;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import cynonor.CsUser;

/**
 * 小红点数量：待付款订单、待寄送包裹、未读通知
 */
public class RedPointCountManager {
    private static final String TAG = "RedPointCountManager";

    /**
     * 待付款订单数
     */
    public static int redPointOrderCount = 0;
    /**
     * 待寄送包裹数
     */
    public static int redPointParcelCount = 0;
    /**
     * 未读通知数
     */
    public static int redPointNotifyCount = 0;

    /**
     * 向服务器取我的小红点数量，成功后发送事件 50
     */
    public static void getOrderCount() {
        CsUser.GetMyRedPointRequest.Builder builder = CsUser.GetMyRedPointRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.GetMyRedPointResponse>() {
            @Override
            public void onSuccess(CsUser.GetMyRedPointResponse response) {
                // All three counts are set before the event is posted, so a subscriber always
                // reads a complete set from one response.
                redPointOrderCount = response.getOrderCount();
                redPointParcelCount = response.getParcelCount();
                redPointNotifyCount = response.getNotifyCount();
                EventBus.getDefault().post(new BusEvent(50, null));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Failure is only logged; the counts and badges keep their previous values.
                Log.e(TAG, "failed ,ret=" + ret + ",errMsg " + errMsg);
            }
        });
    }

    /**
     * 退出登录时清零
     */
    public static void Logout() {
        redPointOrderCount = 0;
        redPointParcelCount = 0;
        redPointNotifyCount = 0;
        // Logout posts the same event as a refresh, so badge views clear themselves through their
        // usual update path.
        EventBus.getDefault().post(new BusEvent(50, null));
    }
}
