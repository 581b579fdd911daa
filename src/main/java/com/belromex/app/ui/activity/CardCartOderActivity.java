/*
 * Creates and pays an order for the gift cards picked in the cart. setInitView reads the cart
 * response and the selected items from the extras, draws each card with a locally computed total,
 * and then calls placeGiftCardOrder at once. The pay button stays disabled until that order
 * returns an id; the server's grand total and payment code then replace the local values. Changing
 * the payment method opens CardOrderPaymentActivity with the order id and reads the choice back in
 * onActivityResult. pay hands the order to PaymentManager, and the result comes back as a bus
 * event that closes the loading dialog.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.PaymentManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.controller.holderView.ActivityController;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsCard;

/**
 * 充值卡订单: 用购物车中选中的充值卡下单, 选择支付方式并支付。
 * 从 ShopCartForCardActivity 进入, Extras: "cardResponse" 购物车应答, "cardList" 选中的充值卡。
 */
public class CardCartOderActivity extends BaseActivity {
    /**
     * 选择支付方式的请求码, CardOrderPaymentActivity 以 4118 返回
     */
    private static final int REQUEST_PAYMENT = 4118;

    private View rootView;
    private TextView toCartTv;
    private TextView orderNoTv;
    private LinearLayout cardListLayout;
    private RelativeLayout paymentLayout;
    private TextView paymentTv;
    private TextView grandTotalTv;
    private Button payBtn;

    /**
     * Supplies the image path prefix for card templates. It stays null when the extras are
     * missing, and showCards then uses an empty prefix.
     */
    private CsCard.GetGiftCardAlongCartResponse cartResponse;
    /**
     * Never null after setInitView, because an empty list replaces a missing extra. showCards and
     * placeGiftCardOrder can therefore loop over it without checks.
     */
    private List<CsCard.GiftItem> cardList;

    /**
     * 下单后的订单 id 和订单号, 下单前为 -1 和 null
     */
    private int giftCardOrderId = -1;
    private String orderNo;

    /**
     * 支付方式 alipay / wxap
     */
    private String payment = "alipay";

    @Override
    @SuppressWarnings("unchecked")
    public View setInitView() {
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_card_cart_order, null);
        TitleBarView titleBarView = new TitleBarView(rootView);
        titleBarView.setTitle(getString(R.string.card_order_title));
        toCartTv = titleBarView.getCardOrderTv();
        ImageView backIv = titleBarView.getImageViewLeft();
        orderNoTv = (TextView) rootView.findViewById(R.id.card_order_no_tv);
        cardListLayout = (LinearLayout) rootView.findViewById(R.id.card_order_list_layout);
        paymentLayout = (RelativeLayout) rootView.findViewById(R.id.card_order_payment_layout);
        paymentTv = (TextView) rootView.findViewById(R.id.card_order_payment_tv);
        grandTotalTv = (TextView) rootView.findViewById(R.id.card_order_grandtotal_tv);
        payBtn = (Button) rootView.findViewById(R.id.card_order_pay_btn);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cartResponse = (CsCard.GetGiftCardAlongCartResponse) bundle.getSerializable("cardResponse");
            cardList = (List<CsCard.GiftItem>) bundle.getSerializable("cardList");
        }
        if (cardList == null) {
            cardList = new ArrayList<CsCard.GiftItem>();
        }
        showCards();
        showPayment();
        // 支付成功后 CardPaymentSuccessActivity 用 finishAll 关闭本页
        ActivityController.addActivity(this);

        backIv.setOnClickListener(this);
        toCartTv.setOnClickListener(this);
        paymentLayout.setOnClickListener(this);
        payBtn.setOnClickListener(this);
        // Disabled until placeGiftCardOrder succeeds, because pay needs a real giftCardOrderId.
        payBtn.setEnabled(false);
        // The order is placed as soon as the page opens, with the default payment code, so the
        // order number and server total show before the user pays.
        placeGiftCardOrder();
        return rootView;
    }

    /**
     * 显示选中的充值卡和合计
     */
    private void showCards() {
        cardListLayout.removeAllViews();
        // Local total: each item adds amount times quantity. For example, items of 50 with qty 2
        // and 50 with qty 1 give 150. It is shown until the server's grand total replaces it.
        long total = 0;
        String partPath = cartResponse != null ? cartResponse.getPartPath() : "";
        String priceFormat = getString(R.string.gift_card_item_price);
        for (CsCard.GiftItem giftItem : cardList) {
            View itemView = LayoutInflater.from(this).inflate(R.layout.card_order_item, cardListLayout, false);
            ImageView templateIv = (ImageView) itemView.findViewById(R.id.card_order_item_img_iv);
            TextView priceTv = (TextView) itemView.findViewById(R.id.card_order_item_price_tv);
            TextView qtyTv = (TextView) itemView.findViewById(R.id.card_order_item_qty_tv);
            TextView recipientTv = (TextView) itemView.findViewById(R.id.card_order_item_recipient_tv);
            // The image address is the cart's path prefix, then the item's email template, then
            // the ".jpg!small9" suffix.
            ImageLoader.getInstance().displayImage(partPath + giftItem.getEmailTemplate() + ".jpg!small9", templateIv,
                    ImageLoaderHelper.getInstance(this).getDisplayOptions());
            priceTv.setText(String.format(priceFormat, giftItem.getAmount()));
            qtyTv.setText("×" + giftItem.getQty());
            recipientTv.setText(giftItem.getRecipientName() + " " + giftItem.getRecipientEmail());
            cardListLayout.addView(itemView);
            total += giftItem.getAmount() * giftItem.getQty();
        }
        showGrandTotal(total);
    }

    /**
     * Takes a float so it can show both the local sum and the server's grand total.
     */
    private void showGrandTotal(float total) {
        grandTotalTv.setText(String.format(getString(R.string.recharge_order_detail_price), total));
    }

    private void showPayment() {
        // Any code other than "wxap" is shown as Alipay.
        paymentTv.setText(TextUtils.equals(payment, "wxap") ? getString(R.string.card_order_pay_wechat)
                : getString(R.string.card_order_pay_alipay));
    }

    /**
     * 用选中的购物车商品创建充值卡订单
     */
    private void placeGiftCardOrder() {
        // With no selected items no order is placed, so giftCardOrderId stays -1 and paying stays
        // blocked.
        if (cardList.size() == 0) {
            return;
        }
        showLoading(5000);
        CsCard.PlaceGiftCardOrderRequest.Builder builder = CsCard.PlaceGiftCardOrderRequest.newBuilder();
        for (CsCard.GiftItem giftItem : cardList) {
            // The request names the order's contents only by cart item ids; the amounts and
            // recipients drawn on screen are not sent.
            builder.addGiftCardCartItemIds(giftItem.getGiftCardCartItemId());
        }
        builder.setPaymentCode(payment);
        NetEngine.postRequest(builder, new INetEngineListener<CsCard.PlacetGiftCardOrderResponse>() {
            @Override
            public void onSuccess(final CsCard.PlacetGiftCardOrderResponse response) {
                LogUtils.d(response.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        giftCardOrderId = response.getGiftCardOrderId();
                        orderNo = response.getOrderNo();
                        // An empty payment code in the response keeps the current choice.
                        if (!TextUtils.isEmpty(response.getPaymentCode())) {
                            payment = response.getPaymentCode();
                        }
                        orderNoTv.setText(String.format(getString(R.string.card_order_no), orderNo));
                        showGrandTotal(response.getGrandTotal());
                        showPayment();
                        // This is the only place the pay button is enabled.
                        payBtn.setEnabled(true);
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        // After a failure the order id stays -1 and the button stays disabled.
                        // placeGiftCardOrder is called only from setInitView, so the page must be
                        // reopened to try again.
                        Toast.makeText(CardCartOderActivity.this, TextUtils.isEmpty(errMsg)
                                ? getString(R.string.card_order_place_fail) : errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
            // The back image and the title's left view both just close the page.
            case R.id.card_order_title_left:
                finish();
                break;
            case R.id.card_order_payment_layout:
                // 订单创建后才能修改支付方式
                if (giftCardOrderId > 0) {
                    Intent intent = new Intent(this, CardOrderPaymentActivity.class);
                    intent.putExtra("payment", payment);
                    intent.putExtra("giftCardOrderId", giftCardOrderId);
                    startActivityForResult(intent, REQUEST_PAYMENT);
                }
                break;
            case R.id.card_order_pay_btn:
                pay();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new method is taken when the result code is 4118 and the returned "payment" is not
        // empty; otherwise the current method is kept.
        if (resultCode == 4118 && data != null) {
            String newPayment = data.getStringExtra("payment");
            if (!TextUtils.isEmpty(newPayment)) {
                payment = newPayment;
                showPayment();
            }
        }
    }

    /**
     * 发起支付; 支付成功时 PaymentManager 打开 CardPaymentSuccessActivity (4117)
     */
    private void pay() {
        // Stops a payment before the order exists.
        if (giftCardOrderId <= 0) {
            return;
        }
        SysApplication app = (SysApplication) getApplication();
        // These app-wide fields record request code 4117, the order number and this class's simple
        // name for the payment flow. onEventMainThread matches the same name to pick out its own
        // result.
        app.setPaymentRequestCode(4117);
        app.setGiftCardOrderNo(orderNo);
        SysApplication.mCurrentRequestPayment = CardCartOderActivity.class.getSimpleName();
        // The dialog stays up until the payment event for this page arrives.
        showLoading();
        PaymentManager.getInstance(this).payGiftCardOrder(payment, giftCardOrderId, this);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        // 83 是支付结果, 只处理本页发起的支付
        if (event.getType() == 83
                && CardCartOderActivity.class.getSimpleName().equals(event.getStrParam())) {
            // Clearing the marker keeps later payment events from being taken as this page's.
            SysApplication.mCurrentRequestPayment = "";
            closeLoading();
            if (!event.getBooleanParam()) {
                // Only an unfinished payment is reported here; a successful one leads to the page
                // PaymentManager opens.
                Toast.makeText(this, getString(R.string.card_order_pay_unfinished), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removed from ActivityController before destruction so finishAll no longer reaches this
        // page.
        ActivityController.removeActivity(this);
        super.onDestroy();
    }
}
