/*
 * Sends the user on from the screen shown after a cart order is paid. Every way out goes through
 * toMain: the back arrow, the hardware back key and the home button. toMain brings up MainActivity
 * with everything above it cleared, then finishes this screen. Viewing the order does the same,
 * but stacks MyOrderActivity on top of main. Only the home button also posts bus event 42 before
 * leaving.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

/**
 * 购物车订单支付成功 (支付请求码 4116)。
 * 离开时回到主页面, 关闭下单和付款的页面; 查看订单时再打开已支付订单。
 */
public class PaymentSuccessActivity extends BaseActivity {
    private View rootView;
    private ImageView toBackIv;
    private Button toOrderBtn;
    private Button goHomeBtn;

    @Override
    public View setInitView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_payment_success, null);
        toBackIv = (ImageView) rootView.findViewById(R.id.iv_left);
        TextView titleTv = (TextView) rootView.findViewById(R.id.tv_center);
        titleTv.setText("订单支付成功");
        toOrderBtn = (Button) rootView.findViewById(R.id.payment_success_order_btn);
        goHomeBtn = (Button) rootView.findViewById(R.id.payment_success_go_home_btn);
        toBackIv.setOnClickListener(this);
        toOrderBtn.setOnClickListener(this);
        goHomeBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_success_order_btn: // 查看订单
                toMyOrder();
                break;
            case R.id.payment_success_go_home_btn: // 去首页
                EventBus.getDefault().post(new BusEvent(42, null));
                toMain();
                break;
            case R.id.iv_left:
                toMain();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish never just reveals the
        // payment page underneath; the user is sent to main instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toMain();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Intent mainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes every activity above an existing MainActivity, and SINGLE_TOP lets that
        // instance take the intent rather than being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * 回到主页面, 其上的购物车、确认订单、付款页面一并关闭
     */
    private void toMain() {
        startActivity(mainIntent());
        finish();
    }

    private void toMyOrder() {
        Intent orderIntent = new Intent(this, MyOrderActivity.class);
        orderIntent.putExtra(MyOrderActivity.STATE, 2);
        // Main is launched first and the order list on top of it, so backing out of the order list
        // lands on main with the cart and payment pages already closed.
        startActivities(new Intent[]{mainIntent(), orderIntent});
        finish();
    }
}
