/*
 * setInitView reads the currency code and shipping fee from the launching Intent, binds an adapter
 * over the shared mCoupons list and posts the request straight away. The network callbacks switch
 * to the UI thread before touching that list or the views. The adapter holds the same list
 * instance, so the list is cleared and refilled in place and never replaced.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.adapter.CouponAdapter;
import com.belromex.app.ui.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsUser;

/**
 * 选择礼券: 列出可用于这笔运费的礼券 (CsUser.UseableCouponList), 点一张礼券以 RESULT_OK 返回,
 * 礼券放在 Bundle 的 "code_coupon" 里. 由 ParclePaymentActivity 启动.
 */
public class CouponActivity extends BaseActivity {
    private View mRootView;
    private ListView mListView;
    private TextView mEmptyTv;
    /**
     * Shared by reference with CouponAdapter. Every change to it must be followed by
     * notifyDataSetChanged.
     */
    private List<CsUser.CouponList> mCoupons = new ArrayList<>();
    private CouponAdapter mAdapter;
    private String mCurrencyCode;
    private float mShippingFee;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_coupon_choose, null);
        mRootView.findViewById(R.id.iv_left).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_right).setVisibility(View.GONE);
        mRootView.findViewById(R.id.iv_right).setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.tv_center)).setText(R.string.coupon_choose_title);
        mListView = (ListView) mRootView.findViewById(R.id.lv_coupon);
        mEmptyTv = (TextView) mRootView.findViewById(R.id.tv_coupon_empty);
        mCurrencyCode = getIntent().getStringExtra("currency_code");
        // A missing currency_code extra falls back to CNY, both for the request and for the
        // adapter.
        if (mCurrencyCode == null) {
            mCurrencyCode = "CNY";
        }
        // A missing fee defaults to 0 and is sent to the server unchanged.
        mShippingFee = getIntent().getFloatExtra(ParclePaymentActivity.SHIPPING_FEE, 0);
        mAdapter = new CouponAdapter(this, mCoupons, mCurrencyCode);
        mListView.setAdapter(mAdapter);
        // The activity itself is the item click listener, so taps are handled by onItemClick
        // below.
        mListView.setOnItemClickListener(this);
        getUseableCoupons();
        return mRootView;
    }

    /**
     * 获取可用礼券
     */
    private void getUseableCoupons() {
        // Shown before the request goes out; both callbacks close it on the UI thread.
        showLoading();
        CsUser.UseableCouponListRequest.Builder builder = CsUser.UseableCouponListRequest.newBuilder();
        builder.setCurrencycode(mCurrencyCode);
        builder.setShippingfee(mShippingFee);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.UseableCouponListResponse>() {
            @Override
            public void onSuccess(final CsUser.UseableCouponListResponse response) {
                LogUtils.d(response.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        mCoupons.clear();
                        // A response with no coupons leaves the list empty, which makes the empty
                        // text visible.
                        mCoupons.addAll(response.getCouponlistList());
                        mAdapter.notifyDataSetChanged();
                        mEmptyTv.setVisibility(mCoupons.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // On failure the previously loaded list is kept, but the empty text is
                        // shown and the server message is toasted.
                        mEmptyTv.setVisibility(View.VISIBLE);
                        Toast.makeText(CouponActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The coupon is passed as a Serializable under code_coupon, and the caller must read it
        // back with that key.
        bundle.putSerializable("code_coupon", mCoupons.get(position));
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Back finishes without setResult, so the caller gets RESULT_CANCELED.
                finish();
                break;
        }
    }
}
