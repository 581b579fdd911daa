/*
 * Lets the user switch a gift card order's payment method between the codes "alipay" and "wxap"
 * and sends the choice to the server. The payment field is shared state: it is seeded from the
 * "payment" intent extra, replaced whenever a method row is tapped, and read when confirm is
 * pressed. editGiftCardOrderPayMethod posts an EditGiftCardOrderPayMethodRequest through
 * NetEngine. On success it returns the chosen code to the caller under result code 4118 and closes
 * the screen; on failure it only hides the loading indicator.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.TitleBarView;

import cynonor.CsCard;

/**
 * 卡订单支付方式选择
 */
public class CardOrderPaymentActivity extends BaseActivity {
    private ImageView alipayIv;
    private LinearLayout alipayLayout;
    private ImageView wechatIv;
    private LinearLayout wechatLayout;
    private Button confirmBtn;
    /**
     * Always one of "alipay" or "wxap" after a row tap; before any tap it is whatever the caller
     * put in the extra.
     */
    private String payment;
    private View rootView;
    /**
     * Falls back to -1 when the caller gave no "giftCardOrderId" extra, and that value is sent
     * unchanged.
     */
    private int giftCardOrderId;

    @Override
    public View setInitView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_card_order_payment,null);
        TitleBarView titleBarView = new TitleBarView(rootView);
        titleBarView.setTitle("选择支付方式");
        ImageView backIv = titleBarView.getImageViewLeft();
        Intent intent = getIntent();
        payment = intent.getStringExtra("payment");
        giftCardOrderId = intent.getIntExtra("giftCardOrderId",-1);
        alipayIv = (ImageView)rootView.findViewById(R.id.card_order_payment_alipay_iv);
        alipayLayout = (LinearLayout)rootView.findViewById(R.id.card_order_payment_alipay_layout);
        wechatIv = (ImageView)rootView.findViewById(R.id.card_order_payment_wechat_iv);
        wechatLayout = (LinearLayout)rootView.findViewById(R.id.card_order_payment_wechat_layout);
        confirmBtn = (Button) rootView.findViewById(R.id.card_order_payment_confirm_btn);
        // The icons are only set when the incoming code matches one of the two known values; any
        // other or missing code leaves both icons as the layout defines them.
        if(TextUtils.equals(payment,"wxap")){
            alipayIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.unselect_icon));
            wechatIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.select_icon));

        }
        if(TextUtils.equals(payment,"alipay")){
            alipayIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.select_icon));
            wechatIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.unselect_icon));
        }
        // The class registers itself as the click listener for all four views, so every tap
        // arrives in onClick below.
        backIv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        return rootView;
    }

    /**
     * The two row cases keep the icons and the payment field in step: tapping a row selects its
     * icon, clears the other and stores that row's code. The back icon is matched by
     * R.id.iv_title_back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.card_order_payment_alipay_layout:
                alipayIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.select_icon));
                wechatIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.unselect_icon));
                payment = "alipay";
                break;
            case R.id.card_order_payment_wechat_layout:
                alipayIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.unselect_icon));
                wechatIv.setBackground(ContextCompat.getDrawable(this,R.mipmap.select_icon));
                payment = "wxap";
                break;
            case R.id.card_order_payment_confirm_btn:
                // Sends the current field value, so the last tapped row wins; for example, opened
                // with "wxap", tapping the Alipay row and then confirm sends "alipay".
                editGiftCardOrderPayMethod(giftCardOrderId, payment);
                break;
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    /**
     * 卡 编辑订单支付方式
     * @param giftCardOrderId 订单ID
     * @param payment 支付方式
     */
    public void editGiftCardOrderPayMethod(int giftCardOrderId, final String payment){
        // The loading indicator is shown before the request and closed in both callbacks.
        showLoading(5000);
        final CsCard.EditGiftCardOrderPayMethodRequest.Builder builder = CsCard.EditGiftCardOrderPayMethodRequest.newBuilder();
        builder.setGiftCardOrderId(giftCardOrderId);
        builder.setPaymentCode(payment);
        // The anonymous listener reads the final payment parameter, not the field, so later taps
        // cannot change what is returned.
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.EditGiftCardOrderPayMethodResponse>() {
            @Override
            public void onSuccess(CsCard.EditGiftCardOrderPayMethodResponse response) {
                closeLoading();
                LogUtils.d(response.toString());
                Intent intent = new Intent();
                intent.putExtra("payment",payment);
                // The caller recognises this result by the code 4118 and reads the new method from
                // the "payment" extra.
                setResult(4118,intent);
                finish();
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                closeLoading();
            }
        });
    }
}
