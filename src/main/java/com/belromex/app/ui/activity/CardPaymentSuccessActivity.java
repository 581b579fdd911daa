/*
 * Shows the number of a paid gift card order, read from SysApplication, and offers two exits. The
 * go-home button calls MainActivity.goHome. The title back icon and the hardware back key both run
 * toShopCardForCardActivity, which finishes every activity registered with ActivityController and
 * opens ShopCartForCardActivity. setInitView registers this activity with ActivityController, so
 * it is among those that finishAll closes.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.ui.controller.holderView.ActivityController;
import com.belromex.app.ui.view.TitleBarView;

/**
 * 卡订单支付成功
 */
public class CardPaymentSuccessActivity extends BaseActivity {
    private TextView cardPaymentOrderNoTv;
    private Button cardGoHomeBtn;
    private View rootView;
    private ImageView toBackIv;

    @Override
    public View setInitView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_card_payment_success, null);
        TitleBarView titleBarView = new TitleBarView(rootView);
        titleBarView.setTitle("订单支付成功");
        toBackIv = titleBarView.getImageViewLeft();
        cardPaymentOrderNoTv = (TextView) rootView.findViewById(R.id.card_payment_order_no_tv);
        cardGoHomeBtn = (Button) rootView.findViewById(R.id.card_payment_go_home_btn);
        SysApplication app = (SysApplication) getApplication();
        String orderNo = app.getGiftCardOrderNo();
        // With a null or empty order number the text view keeps its layout text.
        if (!TextUtils.isEmpty(orderNo)) {
            cardPaymentOrderNoTv.setText(orderNo);
        }

        ActivityController.addActivity(this);

        cardGoHomeBtn.setOnClickListener(this);
        toBackIv.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card_payment_go_home_btn: // 去首页
                MainActivity.goHome(this);
                break;
            case R.id.iv_title_back:
                toShopCardForCardActivity();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toShopCardForCardActivity();
        }
        return true;
    }

    public void toShopCardForCardActivity() {
        //结束所有页面并返回卡购物车
        ActivityController.finishAll();
        // The cart activity is created after finishAll runs, so the activities that call closes
        // cannot include it.
        Intent intent = new Intent();
        intent.setClass(this, ShopCartForCardActivity.class);
        startActivity(intent);
    }
}
