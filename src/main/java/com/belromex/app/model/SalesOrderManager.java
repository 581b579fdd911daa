/*
 * Sends three order requests (detail, cancel, buy again) keyed by order id through NetEngine and
 * wraps each caller's RequestNetListener in MainThreadListener. NetEngine calls back on a worker
 * thread. The wrapper posts each outcome to a Handler on the main looper, so callers may update
 * views directly. Apart from that one shared static Handler the methods keep no state.
 */
package com.belromex.app.model;

import android.os.Handler;
import android.os.Looper;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.net.RequestNetListener;
import com.google.protobuf.GeneratedMessage;

import cynonor.CsCart;
import cynonor.CsOrder;

/**
 * 订单请求: 详情、取消、再次购买。回调都在主线程执行。
 */
public class SalesOrderManager {

    /**
     * Bound to the main looper when the class loads, so it posts to the UI thread no matter which
     * thread first touches the class.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 订单详情 (商品、运费、地址)
     */
    public static void getSalesOrderDetail(long orderId, RequestNetListener<CsOrder.NewSalesOrderDetailResponse> listener) {
        CsOrder.NewSalesOrderDetailRequest.Builder builder = CsOrder.NewSalesOrderDetailRequest.newBuilder();
        builder.setOrderId(orderId);
        NetEngine.postRequest(builder, new MainThreadListener<CsOrder.NewSalesOrderDetailResponse>(listener));
    }

    /**
     * 取消订单
     */
    public static void cancelSalesOrder(long orderId, RequestNetListener<CsOrder.CancelSalesOrderResponse> listener) {
        CsOrder.CancelSalesOrderRequest.Builder builder = CsOrder.CancelSalesOrderRequest.newBuilder();
        builder.setOrderId(orderId);
        NetEngine.postRequest(builder, new MainThreadListener<CsOrder.CancelSalesOrderResponse>(listener));
    }

    /**
     * 再次购买: 订单的商品重新加入购物车
     */
    public static void placeOrderAgain(long orderId, RequestNetListener<CsCart.PlaceOrderAgainResponse> listener) {
        CsCart.PlaceOrderAgainRequest.Builder builder = CsCart.PlaceOrderAgainRequest.newBuilder();
        builder.setOrderId(orderId);
        NetEngine.postRequest(builder, new MainThreadListener<CsCart.PlaceOrderAgainResponse>(listener));
    }

    /**
     * 把网络线程上的回调转到主线程
     */
    private static class MainThreadListener<T extends GeneratedMessage> implements INetEngineListener<T> {
        /**
         * Not checked for null; a null listener fails only later, when the posted Runnable runs on
         * the main thread.
         */
        private final RequestNetListener<T> mListener;

        MainThreadListener(RequestNetListener<T> listener) {
            mListener = listener;
        }

        @Override
        public void onSuccess(final T response) {
            // The callback is queued behind work already waiting on the main thread, so it runs
            // later, never inline on the network thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSuccess(response);
                }
            });
        }

        @Override
        public void onFailure(int ret, String errMsg) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // ret and errMsg are dropped because the caller's onFailure takes no
                    // arguments, so callers cannot tell a network error from a server refusal.
                    mListener.onFailure();
                }
            });
        }
    }
}
