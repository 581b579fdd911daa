/*
 * Shows a read-only summary of an order that was already created, using values passed in the
 * Intent extras, and then starts payment for it. setInitView reads the extras and fills the
 * labels. When items ship separately it adds one fee row per parcel, and it works out how much the
 * balance covers and what is still due. Tapping confirm, or choosing to continue in the leave
 * dialog, calls applyForSalesOrderPay. That method posts the order id and pay method, then hands
 * the returned pay info to PaymentManager. The back key, the back arrow and the cart link all open
 * the leave dialog instead of closing the screen.
 */
package com.belromex.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.PaymentManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CustomDialog;
import com.belromex.app.ui.view.TitleBarView;

import java.util.List;

import cynonor.CsOrder;
import cynonor.CsShipping;

/**
 * 确认付款界面
 */
public class ConfirmPaymentActivity extends BaseActivity {

	/**
	 * Intent extra key; when the flag is true, the purchase-scheme row is hidden.
	 */
	public static String IS_CROWD_ORDER = "is_crowd_order";

	private View rootView;

	private TextView toCartTv;

	private ImageView toBackIv;

	private TextView orderIdTv;// 订单号

	private TextView deliveryTv;// 配送方式

	private TextView purchaseTv;// 缺货方式

	private TextView payTypeTv;// 支付方式

	private TextView commodityCountTv;// 购买商品数量

	private TextView subTotalTv;// 商品总计

	private TextView grandTotalTv;// 总计(含运费)

	private TextView balancePayTv;// 使用余额支付

	private Button confirmPaymentBtn;// 确认付款Btn

	/**
	 * Read in setInitView and sent as the order id of the payment request.
	 */
	private long orderid = 0;// 订单id

	/**
	 * Value 1 is shown and paid as Alipay. Any other value is shown as WeChat Pay, but only 2
	 * starts a WeChat payment.
	 */
	private int payType = 0;// 支付类型

	/**
	 * Starts as the "grandTotal" extra, then each parcel's shipping fee is added to it in
	 * setInitView before it is compared with the balance.
	 */
	private float grandTotalf = 0;

	private CustomDialog.Builder dialog;

	private TextView needPayTv;

	private boolean isUseBalance;

	private float balance;

	private LinearLayout feeLayout;
	
	@Override
	public View setInitView() {
		rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_confirm_payment, null);
		TitleBarView titleBarView = new TitleBarView(rootView);
		titleBarView.setTitle("确认付款");
		
		toCartTv = titleBarView.getTextViewTitleLeftShopCart();
		toBackIv = titleBarView.getImageViewLeft();

		Intent intent = getIntent();
		boolean isCrowdOrder = intent.getBooleanExtra(IS_CROWD_ORDER, false);
		if (isCrowdOrder) {
			rootView.findViewById(R.id.ll_buy_type).setVisibility(View.GONE);
		}
		// Missing keys read back as 0, false or null, which is standard Bundle behaviour.
		Bundle bundle = intent.getExtras();
		String orderNumber = bundle.getString("orderNumber");
		orderid = bundle.getLong("orderId");
		payType = bundle.getInt("payType");
		int purchaseScheme = bundle.getInt("purchaseScheme");
		int shippingScheme = bundle.getInt("shippingScheme");
		balance = bundle.getFloat("balance");
		bundle.getString("fee");
		int commodityCount = bundle.getInt("commodityCount");
		float subTotalf = bundle.getFloat("subTotal");
		grandTotalf = bundle.getFloat("grandTotal");
		isUseBalance = bundle.getBoolean("isUseBalance");
		
		List<CsShipping.Shipping> shippingList = (List<CsShipping.Shipping>) bundle
				.getSerializable("shippingList");
		orderIdTv = (TextView) rootView.findViewById(R.id.payment_orderid_tv);
		deliveryTv = (TextView) rootView
				.findViewById(R.id.payment_delivery_tv);
		purchaseTv = (TextView) rootView
				.findViewById(R.id.payment_purchase_tv);
		payTypeTv = (TextView) rootView
				.findViewById(R.id.payment_paytype_tv);
		commodityCountTv = (TextView) rootView
				.findViewById(R.id.payment_commodity_count_tv);
		subTotalTv = (TextView) rootView
				.findViewById(R.id.payment_subtotal_tv);
		grandTotalTv = (TextView) rootView
				.findViewById(R.id.payment_grandtotal_tv);
		balancePayTv = (TextView) rootView
				.findViewById(R.id.payment_balance_pay_tv);
		needPayTv = (TextView) rootView.findViewById(R.id.payment_need_pay_tv);
		//运费明细
		feeLayout = (LinearLayout) rootView.findViewById(R.id.payment_fee_layout);
		confirmPaymentBtn = (Button) rootView
				.findViewById(R.id.payment_confirm_btn);
		orderIdTv.setText(orderNumber);
		// Scheme 2 is merged shipping, so no per-parcel fee rows are shown.
		if (shippingScheme == 2) {
			deliveryTv.setText(getResources()
					.getString(R.string.String_merge_order));
			feeLayout.setVisibility(View.GONE);
		}
		// Scheme 1 is direct mail. The fee layout is cleared first, so it ends up holding exactly
		// one row per Shipping entry.
		if (shippingScheme == 1) {
			feeLayout.setVisibility(View.VISIBLE);
			//单独邮寄
			if(shippingList !=null){
				feeLayout.removeAllViews();
				LinearLayout feeChildLayot;
				for (int i = 0; i < shippingList.size(); i++) {
	                CsShipping.Shipping shipping = shippingList.get(i);
	                feeChildLayot =(LinearLayout) LayoutInflater.from(ConfirmPaymentActivity.this).inflate(R.layout.confirm_payment_fee_layout, null);
	                TextView feeTitleTv = (TextView) feeChildLayot.findViewById(R.id.payment_fee_title_tv);
	        		TextView feeTv = (TextView) feeChildLayot.findViewById(R.id.payment_fee_tv);
	        		feeTitleTv.setText(getString(R.string.String_parcel_shipping_fee));
	        		String price = getResources().getString(R.string.String_order_price);
	        		feeTv.setText(String.format(price, shipping.getFee()));
	        		feeLayout.addView(feeChildLayot);
	            }
			}
			deliveryTv.setText(getResources()
					.getString(R.string.String_direct_mail));
		}
		// A purchaseScheme of 2 shows the reserve text; any other value shows the cancel text.
		purchaseTv
				.setText(purchaseScheme == 2 ? getResources().getString(
						R.string.String_reseve) : getResources().getString(
						R.string.String_cancel_msg));
		// When balance is used, the label shows the balance amount, then the gateway name on a
		// second line.
		if (isUseBalance) {
			String str = "优先使用余额支付：￥"+balance;
			if (payType == 1) {
				str= str + "\n"+ getResources().getString(R.string.String_ali_pay);
			}else{
				str= str + "\n" + getResources().getString(R.string.String_wechat_pay);
			}
			payTypeTv.setText(str);
		}else{
			payTypeTv.setText(payType == 1 ? getResources().getString(
					R.string.String_ali_pay) : getResources().getString(
					R.string.String_wechat_pay));
		}
		commodityCountTv.setText(commodityCount + "");
		String price = getResources().getString(R.string.String_order_price);
		
		String subTotal = String.format(price, subTotalf);
		String grandTotal;
		// Fees are added whenever a list was passed, whatever the shipping scheme. For example, a
		// grandTotal of 50 with fees of 5 and 8 displays as 63.
		if (shippingList != null) {
			for (int i = 0; i < shippingList.size(); i++) {
				CsShipping.Shipping shipping = shippingList.get(i);
				grandTotalf += shipping.getFee();
			}
			 grandTotal = String.format(price, grandTotalf);
		}else {
			grandTotal = String.format(price, grandTotalf);	
		}

		String balanceStr;
		String needStr;
		// With a total of 63: a balance of 30 pays 30 and leaves 33 due, while a balance of 100
		// pays 63 and leaves 0 due.
		if (isUseBalance) {
			if (balance >= grandTotalf) {
				// 均使用余额支付
				needStr = String.format(price, 0.0f);
				balanceStr = String.format(price, grandTotalf);
			}else{
				//部分使用余额支付
				needStr = String.format(price, grandTotalf- balance);
				balanceStr = String.format(price, balance);
			}
		}else {
			balanceStr = String.format(price,0.0);
			needStr = String.format(price, grandTotalf);
		}
		subTotalTv.setText(subTotal);
		grandTotalTv.setText(grandTotal);
		balancePayTv.setText(balanceStr);
		needPayTv.setText(needStr);
		
		// The activity itself handles these clicks; onClick dispatches them by view id.
		confirmPaymentBtn.setOnClickListener(this);
		toCartTv.setOnClickListener(this);
		toBackIv.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The confirm button pays directly, while the cart link and the back arrow ask first
		// through the leave dialog.
		switch (v.getId()) {
		// 确定付款
			case R.id.payment_confirm_btn:
				applyForSalesOrderPay();
				break;
			case R.id.textview_title_left_shorcart:
			case R.id.iv_title_back:
				showDialog();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true for every key code, so a back press opens the dialog instead of finishing the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		}
		return true;
	}
	
	/**
	 * A new builder is made on each call. Continuing retries the payment request. Leaving finishes
	 * the activity with result code 4115 and the extra isCancelPay set to true.
	 */
	public void showDialog(){
		dialog = new CustomDialog.Builder(ConfirmPaymentActivity.this);
		dialog.setMessage(R.string.String_out_pay_title);
		dialog.setPositiveButton(R.string.String_go_on_pay_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						applyForSalesOrderPay();
					}
				});
		dialog.setNegativeButton(R.string.String_out_pay_btn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("isCancelPay", true);
						ConfirmPaymentActivity.this.setResult(4115, intent);
						ConfirmPaymentActivity.this.finish();
					}
				});
		dialog.create().show();
	}

	/**
	 * 支付接口
	 */
	public void applyForSalesOrderPay() {
		// The loading indicator is closed on failure and on the Alipay path.
		showLoading(5000);
		CsOrder.ApplyForSalesOrderPayRequest.Builder builder = CsOrder.ApplyForSalesOrderPayRequest.newBuilder();
		builder.setOrderId(orderid);
		builder.setPayMethod(payType);
		// The order is identified only by orderid and payType; the totals shown on screen are not
		// sent.
		NetEngine
				.postRequest(
						builder,
						new INetEngineListener<CsOrder.ApplyForSalesOrderPayResponse>() {
							@Override
							public void onSuccess(CsOrder.ApplyForSalesOrderPayResponse response) {
								LogUtils.d(response.toString());
								String payInfo = response.getPayInfo();
								PaymentManager paymentManager = PaymentManager
										.getInstance(ConfirmPaymentActivity.this);
								((SysApplication) ConfirmPaymentActivity.this
										.getApplication())
										.setPaymentRequestCode(4116);
								// The raw payInfo string from the response is passed straight to
								// the matching PaymentManager method.
								if (payType == 2) {
									paymentManager.wechatPay(payInfo);
								}
								if (payType == 1) {
									closeLoading();
									paymentManager.aliPay(payInfo);
								}
							}

							@Override
							public void onFailure(int ret, String errMsg) {
								closeLoading();
							}
						});
	}
}
