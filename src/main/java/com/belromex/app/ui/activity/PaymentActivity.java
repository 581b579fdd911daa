/*
 * Lets the user choose between two payment rows, opt to spend gift-card balance, and bind a new
 * gift card, then returns the choice to the caller with result code 4113. setInitView reads the
 * intent extras, wires every listener and starts a balance request whose response reaches
 * mHandler, which updates the balance text, the `account` field and the balance checkbox. Binding
 * takes two steps: the bind button only looks the card up through GiftCardManager, the answer
 * comes back as BusEvent type 79, and confirming the dialog calls bindGiftCard. A successful bind
 * requests the balance again.
 */
package com.belromex.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.GiftCardManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CustomDialog;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cynonor.CsCard;

public class PaymentActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    public static final String TAG = "PaymentActivity";
    private View rootView;
    private RelativeLayout alipayLayout,wechatlayout,yueLayout;
    private ImageView aliPayIv,wechatPayIv;
    /**
     * 1 marks the alipay row as selected and 2 the wechat row; any other value from the intent
     * leaves both icons as the layout sets them.
     */
    private int paymentType;
    private TextView titleBarTv,balanceTv,couponNameTv;
    private LinearLayout couponLayout,valueLayout;
    private Button bindGiftCardBtn,confirmBtn;
    private EditText giftCardEt;
    private CheckBox balanceCb;
    /**
     * Mirrors the checkbox through onCheckedChanged and starts false, so it stays false if the box
     * never changes.
     */
    private boolean isUseBalance;
    /**
     * Last balance reported by the server, 0 until the first response arrives; it is returned to
     * the caller whether or not the balance is used.
     */
    private float account;
    public static final String FORMPARCLE = "formparcle";
    public static final String CURRENCY_CODE = "currency_code";
    /**
     * True when the FORMPARCLE extra is set; the balance checkbox then stays disabled and is never
     * checked by the handler.
     */
    private boolean formParcle;
    private ImageView toBackIv;
    /**
     * Created as a field on the main thread, so handleMessage runs there even if the network
     * callback does not. Each message's obj must be a GiftCardBalanceListReponse, which is what
     * giftCardBalanceList sends.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            CsCard.GiftCardBalanceListReponse rc  = (CsCard.GiftCardBalanceListReponse)msg.obj;
            account = rc.getGiftcardaccount();
            String balanceText = getResources().getString(R.string.String_order_price);
            balanceText =  String.format(balanceText,account);
            balanceTv.setText(balanceText);
            // With no positive balance the box is unchecked and locked. Otherwise it is checked,
            // unless opened from the parcel flow, and onCheckedChanged sets isUseBalance to match.
            if(account <=0){
                balanceCb.setChecked(false);
                balanceCb.setEnabled(false);
                balanceCb.setBackground(ContextCompat.getDrawable(PaymentActivity.this,R.mipmap.select_enable));
            }else{
                balanceCb.setChecked(!formParcle);
                balanceCb.setEnabled(!formParcle);
            }
        }
    };

	@Override
	public View setInitView() {
		rootView = LayoutInflater.from(this).inflate(R.layout.activity_payment, null);
		TitleBarView titleBarView = new TitleBarView(rootView);
		titleBarView.setTitle("选择支付方式");
		toBackIv  = titleBarView.getImageViewLeft();
		titleBarTv = titleBarView.getConfirmOrderTv();
		alipayLayout = (RelativeLayout) rootView.findViewById(R.id.payment_alipay_layout);
		wechatlayout = (RelativeLayout) rootView.findViewById(R.id.payment_wechat_layout);
		aliPayIv = (ImageView) rootView.findViewById(R.id.payment_alipay_iv);
		wechatPayIv = (ImageView) rootView.findViewById(R.id.payment_wechat_pay_iv);
		balanceTv = (TextView) rootView.findViewById(R.id.payment_need_tv);
		bindGiftCardBtn = (Button) rootView.findViewById(R.id.payment_bind_giftcard_btn);
		giftCardEt = (EditText) rootView.findViewById(R.id.payment_giftcard_et);
		balanceCb = (CheckBox) rootView.findViewById(R.id.payment_balance_cb);
		confirmBtn = (Button) rootView.findViewById(R.id.payment_confirm_type_btn);
		couponLayout = (LinearLayout) rootView.findViewById(R.id.payment_coupon_layout);
		couponNameTv = (TextView) rootView.findViewById(R.id.payment_coupon_name_tv);
		// Missing extras default to payType 1 (first row selected), showType true (all sections
		// visible) and FORMPARCLE false.
		paymentType = getIntent().getIntExtra("payType",1);
		boolean isShow = getIntent().getBooleanExtra("showType",true);
		formParcle = getIntent().getBooleanExtra(FORMPARCLE,false);

		if(paymentType == 1){
			aliPayIv.setImageResource(R.mipmap.cart_select);
			wechatPayIv.setImageResource(R.mipmap.cart_unselect); 
		}else if(paymentType ==2){
			aliPayIv.setImageResource(R.mipmap.cart_unselect);
			wechatPayIv.setImageResource(R.mipmap.cart_select);
		}
		// Disabled here so the box can't be ticked before the balance arrives; the handler keeps
		// it disabled afterwards in this flow.
		if(formParcle){
			balanceCb.setEnabled(false);
		}
		couponLayout.setOnClickListener(this);
		balanceCb.setOnCheckedChangeListener(this);
		bindGiftCardBtn.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		wechatlayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		titleBarTv.setOnClickListener(this);
		toBackIv.setOnClickListener(this);
		// Only starts the request; the balance fills in later through mHandler, after the view has
		// been returned.
		giftCardBalanceList();
		valueLayout = (LinearLayout)rootView.findViewById(R.id.valueLayout);
		yueLayout = (RelativeLayout)rootView.findViewById(R.id.yueLayout);
		// Hiding these sections changes only visibility; the balance is still fetched and
		// `account` is still returned on confirm.
		if(!isShow) {
			valueLayout.setVisibility(View.GONE);
			yueLayout.setVisibility(View.GONE);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.payment_alipay_layout:
			aliPayIv.setImageResource(R.mipmap.cart_select);
			wechatPayIv.setImageResource(R.mipmap.cart_unselect);
			paymentType = 1;
			break;
		case R.id.payment_wechat_layout:
			aliPayIv.setImageResource(R.mipmap.cart_unselect);
			wechatPayIv.setImageResource(R.mipmap.cart_select);
			paymentType = 2;
			break;
		case R.id.payment_coupon_layout:
			new Intent();
			break;
		// The caller gets `account` even when isUseBalance is false, so it must check the flag
		// before spending the balance.
		case R.id.payment_confirm_type_btn:
			intent = new Intent();
			intent.putExtra("payType", paymentType);
			intent.putExtra("isUseBalance", isUseBalance);
			intent.putExtra("account", account);
			setResult(4113, intent);
			finish();
			break;
		case R.id.payment_bind_giftcard_btn:
			// This only checks that the card exists; the bind itself waits for the user to confirm
			// the dialog shown for event 79.
			getGiftCardStoresite(giftCardEt.getText().toString());
			break;
		// Both the back icon and the title text close the screen without setting a result.
		case R.id.iv_title_back:
		case R.id.confirm_order_tv:
			finish();
			break;
		}
	
	}
	/**
	 * Removes every '-' by splitting and re-joining, e.g. "1234-5678-90" becomes "1234567890".
	 * Null or empty input sends nothing, so no event 79 and no dialog follow.
	 */
	public void getGiftCardStoresite(String cardNum){
		if(cardNum != null && !TextUtils.isEmpty(cardNum)){
			String[] result = cardNum.split("\\-");
			String newCardNum = "";
			for (int i = 0;i<result.length;i++) {
				newCardNum += result[i];
			}
			GiftCardManager giftCardManager = GiftCardManager.getInstance();
			giftCardManager.getGiftCardStoresiteRequest(newCardNum);
		}
		
	}
	@Override
	public void onEventMainThread(BusEvent event) {
		int event_type = event.getType();
		switch (event_type) {
		// The boolean says whether the card was found; the string names the site it was bought
		// from and is shown in the dialog.
		case 79:
			boolean isGetGiftCardStoresiteSuccess = event.getBooleanParam();
			if(isGetGiftCardStoresiteSuccess){
				//打开弹框
				String whereFrom = event.getStrParam();
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setMessage("当前充值卡购买自"+whereFrom+"网站，你确定要绑定并充值到东大门账户吗？");
				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Reads the field again at confirm time, so any edit made after the lookup
						// is what gets bound.
						bindGiftCard(giftCardEt.getText().toString());
					}
				});
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				CustomDialog customDialog = builder.create();
				customDialog.setCanceledOnTouchOutside(false);
				customDialog.show();
			}else{
				// The error shows for 1000 ms and then closes.
				showProgressDiaLog(SweetAlertDialog.ERROR_TYPE,"充值卡不存在!请稍后再试...");
                dissMissProgressDiaLog(1000);
			}
			break;
		
		}					
			
	}
	public void bindGiftCard(String cardStr){
		// Both onSuccess and onFailure close this loader; the same dash stripping as
		// getGiftCardStoresite is applied before sending.
		showLoading(5000);
		if(cardStr != null && !TextUtils.isEmpty(cardStr)){
			String[] result = cardStr.split("\\-");
			String newCardNum = "";
			for (int i = 0;i<result.length;i++) {
				newCardNum += result[i];
			}
			CsCard.BindGiftCardRequest.Builder builder = CsCard.BindGiftCardRequest.newBuilder();
			builder.setGiftCard(newCardNum);
			NetEngine.postRequest(builder, new INetEngineListener<CsCard.BindGiftCardResponse>() {

				@Override
				public void onSuccess(CsCard.BindGiftCardResponse response) {
					closeLoading();
					// The toast and the field reset go through runOnUiThread; the balance reload
					// below is started straight from the callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast toast = Toast.makeText(PaymentActivity.this, "绑定成功", Toast.LENGTH_SHORT);
							toast.show();
							giftCardEt.setText("");
						}
					});
					
					// Reloads the balance so the new card's value appears and `account` is current
					// before the user confirms.
					giftCardBalanceList();
					LogUtils.d(response.toString());
				}

				@Override
				public void onFailure(int ret, String errMsg) {
					closeLoading();
				}

			});
		}
	
			
	}
	/**
	 * Requests the balance for AccountManager's mUin. On failure only the loader closes, so the
	 * balance text and `account` keep their previous values.
	 */
	public void giftCardBalanceList(){
		showLoading(5000);
		CsCard.GiftCardBalanceListRequest.Builder builder = CsCard.GiftCardBalanceListRequest.newBuilder();
		builder.setUin(AccountManager.getInstance().mUin);
		NetEngine.postRequest(builder, new INetEngineListener<CsCard.GiftCardBalanceListReponse>() {

			@Override
			public void onSuccess(CsCard.GiftCardBalanceListReponse response) {
				closeLoading();
				LogUtils.d(response.toString());
				Message msg = Message.obtain();
				msg.obj = response;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int ret, String errMsg) {
				closeLoading();
				
			}

		});
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Also fires when mHandler calls setChecked, so programmatic checks update isUseBalance as
		// well.
		isUseBalance = isChecked;
	}
	

}
