/*
 * Fetches the user's gift-card orders in one request, with no paging, and shows them in a plain
 * list, with an empty-state layout when the server returns none. The list and its adapter share
 * the same mOrders instance, so results are copied into it rather than replacing it.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.RechargeOrderAdapter;
import com.belromex.app.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsCard;

/**
 * 充值卡订单查询: 用充值卡账户支付的订单
 */
public class MyGiftCardOrderActivity extends BaseActivity {
    private View mRootView;
    private ListView mOrderLv;
    private LinearLayout mEmptyLayout;
    /**
     * Shared with RechargeOrderAdapter; clear and addAll keep the adapter looking at this same
     * list.
     */
    private List<CsCard.GiftCardOrderItem> mOrders = new ArrayList<CsCard.GiftCardOrderItem>();
    private RechargeOrderAdapter mAdapter;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_my_gift_card_order, null);
        TitleBarView titleBarView = new TitleBarView(mRootView);
        titleBarView.setTitle(getString(R.string.gift_card_order_title));
        titleBarView.getImageViewLeft().setOnClickListener(this);
        mOrderLv = (ListView) mRootView.findViewById(R.id.gift_card_order_lv);
        mEmptyLayout = (LinearLayout) mRootView.findViewById(R.id.gift_card_order_empty_layout);
        mAdapter = new RechargeOrderAdapter(this, mOrders);
        mOrderLv.setAdapter(mAdapter);
        // The request starts while the view is still being built; the view changes it makes run
        // later, posted to the UI thread.
        getGiftCardOrderList();
        return mRootView;
    }

    private void getGiftCardOrderList() {
        showLoading(5000);
        CsCard.GetGiftCardOrderListRequest.Builder builder = CsCard.GetGiftCardOrderListRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.GetGiftCardOrderListReponse>() {
            @Override
            public void onSuccess(final CsCard.GetGiftCardOrderListReponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // Clearing first means a repeated call replaces the rows instead of
                        // appending to them.
                        mOrders.clear();
                        mOrders.addAll(response.getOrdersList());
                        mAdapter.notifyDataSetChanged();
                        // The empty layout depends only on a successful result; a failure never
                        // changes it.
                        mEmptyLayout.setVisibility(mOrders.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure only closes the loading view; no message is shown and the list
                        // keeps its earlier rows.
                        closeLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            default:
                break;
        }
    }
}
