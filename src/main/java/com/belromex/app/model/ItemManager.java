/*
 * Fetches one item's details by id through NetEngine and hands the response to the caller's
 * listener. On success the response is logged and the listener call is posted through
 * UIUtils.postTaskSafely; on failure the error is only logged and the listener is not called.
 */
package com.belromex.app.model;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.net.RequestNetListener;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.CommonUtils;
import com.socks.library.KLog;

import cynonor.CsItem;

public class ItemManager {

    public static void getItemDetail(long itemId, final RequestNetListener listener) {

        CsItem.GetItemDetailRequest.Builder builder = CsItem.GetItemDetailRequest.newBuilder();
        builder.setItemId(itemId);
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetItemDetailResponse>() {
            @Override
            public void onSuccess(final CsItem.GetItemDetailResponse response) {
                KLog.i(response.toString());
                // The listener runs inside this posted task, not directly in the network callback.
                UIUtils.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(response);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // The log line joins the text CommonUtils.getErrMsg gives for ret with the raw
                // errMsg and the ret code.
                KLog.e(CommonUtils.getErrMsg(ret) + " err = " + errMsg + " ret = " + ret);
            }
        });

    }

}
