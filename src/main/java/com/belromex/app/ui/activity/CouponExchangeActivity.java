/*
 * Sends a typed coupon code to the server to exchange it. On success it records the returned
 * currency code in the static CouponsActivity.sCurrentCode and closes. The trimmed text from the
 * field goes through exchange, which stops early on empty input. The network callbacks switch to
 * the UI thread before closing the loading indicator and toasting. On failure the screen stays
 * open, so the code can be edited and sent again.
 */
package com.belromex.app.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;

import cynonor.CsUser;

/**
 * 礼券兑换: 输入兑换码换取礼券。成功后回到礼券页, 并切到兑换到的礼券的币种
 */
public class CouponExchangeActivity extends BaseActivity {
    private EditText mCodeEt;
    private Button mExchangeBtn;

    /**
     * The back arrow and the left title text share one click path that behaves like the system
     * back key.
     */
    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_coupon_exchange, null);
        ImageView backIv = (ImageView) view.findViewById(R.id.title_iv_left);
        TextView leftTv = (TextView) view.findViewById(R.id.title_tv_left);
        TextView centerTv = (TextView) view.findViewById(R.id.title_tv_center);
        leftTv.setText(getString(R.string.coupon));
        centerTv.setText(getString(R.string.coupon_exchange_title));
        mCodeEt = (EditText) view.findViewById(R.id.coupon_exchange_code_et);
        mExchangeBtn = (Button) view.findViewById(R.id.coupon_exchange_btn);
        // All three clickable views route to this activity's onClick, which tells them apart by
        // id.
        backIv.setOnClickListener(this);
        leftTv.setOnClickListener(this);
        mExchangeBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_iv_left:
            case R.id.title_tv_left:
                onBackPressed();
                break;
            case R.id.coupon_exchange_btn:
                // Trimming first means a code made only of spaces counts as empty.
                exchange(mCodeEt.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * 兑换码为空时只提示, 不发请求
     */
    private void exchange(String code) {
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.coupon_exchange_no_code), Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading call is given 5000 by BaseActivity's API; both network callbacks close it.
        showLoading(5000);
        CsUser.ExchangeShippingCouponRequest.Builder builder = CsUser.ExchangeShippingCouponRequest.newBuilder();
        builder.setCouponcode(code);
        NetEngine.postRequest(builder, new INetEngineListener<CsUser.ExchangeShippingCouponResponse>() {
            @Override
            public void onSuccess(final CsUser.ExchangeShippingCouponResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // 礼券页回到前台时显示这个币种
                        if (!TextUtils.isEmpty(response.getCurrencycode())) {
                            // When the response has no currency code, the static field is left as
                            // it was, so the coupons screen keeps its previous currency.
                            CouponsActivity.sCurrentCode = response.getCurrencycode();
                        }
                        Toast.makeText(CouponExchangeActivity.this, getString(R.string.coupon_exchange_success),
                                Toast.LENGTH_SHORT).show();
                        // Finishing only after the toast keeps the success message visible as the
                        // screen returns to the coupons page.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // The server's message is preferred; an empty one falls back to the
                        // generic failure string.
                        Toast.makeText(CouponExchangeActivity.this, TextUtils.isEmpty(errMsg)
                                ? getString(R.string.coupon_exchange_fail) : errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
