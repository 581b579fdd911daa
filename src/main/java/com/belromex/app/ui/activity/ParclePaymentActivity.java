/*
 * Lets the user pick one of two payment types and a coupon, shows the amount needed and the
 * balance, then returns these choices to the caller. setInitView reads the extras and sets the
 * initial icons and coupon text; onClick switches paymentType and saves it in the "payShare"
 * preferences. The coupon row opens CouponActivity with request code 1001, and onActivityResult
 * replaces coupon and couponId with the returned "code_coupon". Confirm sends payType,
 * isUseBalance, balance and the coupon back with result code 4113.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.CurrencyUtils;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.SPUtils;

import cynonor.CsUser;

public class ParclePaymentActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	private static final String TAG = "PaymentActivity";
	private View rootView;
	private LinearLayout couponLayout;
	private TextView couponNameTv;
	private TextView titleBarTv;
	private RelativeLayout alipayLayout;
	private RelativeLayout wechatlayout;
	private ImageView aliPayIv;
	private ImageView wechatPayIv;
	private TextView balanceNeedTv;
	private TextView balanceTv;
	private Button confirmBtn;

	/**
	 * 1 selects the alipay row and 2 the wechat row, matching the cases in onClick.
	 */
	private int paymentType;
	private CsUser.UseableCouponListResponse resp;
	/**
	 * -1 means no coupon; otherwise set from the extra or from the coupon CouponActivity returns.
	 */
	private int couponId;
	private CsUser.CouponList coupon;
	/**
	 * Assigned only in onCheckedChanged and returned on confirm.
	 */
	private boolean isUseBalance;
	private float balance;
	private float fee;
	private boolean formParcle;
	
	/**
	 * Intent extra keys; CODE_COUPON_ID and CODE_COUPON_NAME also serve as SPUtils preference
	 * keys.
	 */
	public static final String NEEDMONEY="needmoney";
	public static final String CODE_COUPON_ID = "code_coupon_id";
	public static final String SHIPPING_FEE = "shipping_fee";
	public static final String CODE_COUPON_NAME = "code_coupon_name";
	public static final String COUPON_ITEM = "coupon_item";
	public static final String CURRENCY_CODE = "currencyCode";
	public static final String BALANCE= "Balance";
	
	@Override
	public View setInitView() {
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_parcle_payment, null);
		TitleBarView titleBar = new TitleBarView(rootView);
		titleBar.setTitle("\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
		titleBarTv = titleBar.getConfirmOrderTv();
		// 获取控件
		couponLayout = (LinearLayout) rootView.findViewById(R.id.payment_coupon_layout);
		couponLayout.setOnClickListener(this);
		couponNameTv = (TextView) rootView.findViewById(R.id.payment_coupon_name_tv);
		alipayLayout = (RelativeLayout) rootView.findViewById(R.id.payment_alipay_layout);
		wechatlayout = (RelativeLayout) rootView.findViewById(R.id.payment_wechat_layout);
		aliPayIv = (ImageView) rootView.findViewById(R.id.payment_alipay_iv);
		wechatPayIv = (ImageView) rootView.findViewById(R.id.payment_wechat_pay_iv);
		balanceNeedTv = (TextView) rootView.findViewById(R.id.payment_need_tv);
		balanceTv = (TextView) rootView.findViewById(R.id.pay_use_balance_tv);
		confirmBtn = (Button) rootView.findViewById(R.id.payment_confirm_type_btn);
		// 获取到上一个界面传过来的支付方式
		Intent intent = getIntent();
		// A missing extra gives 1, so the alipay icon starts selected.
		paymentType = intent.getIntExtra("payType", 1);
		balance=intent.getFloatExtra(BALANCE, 0);
		float needMoeny=intent.getFloatExtra(NEEDMONEY, 0);
		// The needed amount is formatted into the package_detail_recharge string resource.
		String sneedMoney=getString(R.string.package_detail_recharge, needMoeny);
		balanceNeedTv.setText(sneedMoney);
		
		String sbalance=getString(R.string.package_account_balance)+getString(R.string.String_price, balance);
		balanceTv.setText(sbalance);
		
		// A payType other than 1 or 2 leaves both icons as the layout sets them.
		if (paymentType == 1) {
			aliPayIv.setImageResource(R.mipmap.cart_select);
			wechatPayIv.setImageResource(R.mipmap.cart_unselect);
		} else if (paymentType == 2) {
			aliPayIv.setImageResource(R.mipmap.cart_unselect);
			wechatPayIv.setImageResource(R.mipmap.cart_select);
		}

		couponId = getIntent().getIntExtra(CODE_COUPON_ID, -1);
		fee = getIntent().getFloatExtra(SHIPPING_FEE, 0);
		coupon = (CsUser.CouponList) getIntent().getSerializableExtra(COUPON_ITEM);
		 
		// With a coupon id, the name saved under CODE_COUPON_NAME shows first and is replaced by
		// the coupon's name and formatted discount when a COUPON_ITEM extra was passed; with no
		// id, -1 is saved under CODE_COUPON_ID.
		if(couponId >= 0) {
			couponNameTv.setText(SPUtils.get(this, CODE_COUPON_NAME, "").toString());
			if( coupon != null) {
				couponNameTv.setText(coupon.getShippingcouponname() + " " + CurrencyUtils.getCurrency(coupon.getDiscountamount()));
			}
		}else {
			SPUtils.put(this, CODE_COUPON_ID, -1);
		}
		alipayLayout.setOnClickListener(this);
		wechatlayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		titleBarTv.setOnClickListener(this);
		rootView.findViewById(R.id.iv_title_back).setOnClickListener(this);
		return rootView;
	}
	//获取优惠券列表
		public void useableCouponListRequest(String currencyCode,float shippingFee) {
			showLoading();
			CsUser.UseableCouponListRequest.Builder builder = CsUser.UseableCouponListRequest.newBuilder();
			builder.setCurrencycode(currencyCode);
			builder.setShippingfee(shippingFee);
			NetEngine.postRequest(builder, new INetEngineListener<CsUser.UseableCouponListResponse>() {
				@Override
				public void onSuccess(final CsUser.UseableCouponListResponse response) {
					closeLoading();
					LogUtils.d(response.toString());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(response.getCount() > 0) {
								couponLayout.setVisibility(View.VISIBLE);
								couponNameTv.setText(getString(R.string.coupon_count_msg,response.getCount()));
								resp = response;
							}else {
								couponLayout.setVisibility(View.GONE);
							}
							
						}
					});
					
				}

				@Override
				public void onFailure(int ret, String errMsg) {

					closeLoading();
				}
			});

		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_alipay_layout:
			aliPayIv.setImageResource(R.mipmap.cart_select);
			wechatPayIv.setImageResource(R.mipmap.cart_unselect);
			paymentType = 1;
			// commit writes the choice synchronously under "payType" so it is stored before later
			// screens read "payShare".
			getSharedPreferences("payShare", 8208).edit().putInt("payType", 1).commit();
			break;

		case R.id.payment_wechat_layout:
			aliPayIv.setImageResource(R.mipmap.cart_unselect);
			wechatPayIv.setImageResource(R.mipmap.cart_select);
			paymentType = 2;
			getSharedPreferences("payShare", 8208).edit().putInt("payType", 2).commit();
			break;

		case R.id.payment_coupon_layout:
			Intent intent = new Intent();
			intent.setClass(this, CouponActivity.class);
			intent.putExtra(SHIPPING_FEE, fee);
			// The currency sent to CouponActivity is always "CNY" here, with the shipping fee read
			// at startup.
			intent.putExtra("currency_code", "CNY");
			startActivityForResult(intent, 1001);
			break;
		case R.id.payment_confirm_type_btn:
			Intent intent_type = new Intent();
			
			intent_type.putExtra("payType", paymentType);
			intent_type.putExtra("isUseBalance", isUseBalance);
			intent_type.putExtra("balance",balance );
			
			Bundle bundle = new Bundle();	
			// The coupon is whatever was passed in or last returned by CouponActivity, and null if
			// neither happened.
			bundle.putSerializable("code_coupon", coupon);
			intent_type.putExtras(bundle);
			
			setResult(4113, intent_type);
			finish();
			break;
		case R.id.iv_title_back:
			finish();
			break;
			
			
		case R.id.confirm_order_tv:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data is handled, and requestCode is not checked, so any such result
		// is read as a coupon.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				coupon = (CsUser.CouponList) bundle.getSerializable("code_coupon");
				
				couponNameTv.setText(coupon.getShippingcouponname() + " " + CurrencyUtils.getCurrency(coupon.getDiscountamount()));

				// couponId takes the coupon's customer id, so it becomes non-negative once a
				// coupon is picked.
				couponId = coupon.getShippingcouponcustomerid();
				
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isUseBalance=isChecked;
	}

}
