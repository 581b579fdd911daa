/*
 * Shows one line item of a sales order. The constructors inflate item_for_order_detail into this
 * layout and bind its views through ButterKnife, and setData then copies a SalesOrderItemBean into
 * them. The order message row and the merchant section are hidden when all of their texts are
 * empty.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belromex.app.R;
import com.belromex.app.bean.SalesOrderItemBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 订单详情。
 * Class SaleOrderDetailView
 * 
 */
public class SaleOrderDetailView extends LinearLayout {

	/**
	 * Bound fields are package-private so the generated binder in this package can assign them
	 * directly.
	 */
	@Bind(R.id.tv_item_price)
	TextView mTvItemPrice;
	@Bind(R.id.tv_state_from)
	TextView mTvStateFrom;
	@Bind(R.id.tv_state)
	TextView mTvState;
	@Bind(R.id.tv_size)
	TextView mTvSize;
	@Bind(R.id.tv_where_buy)
	TextView mTvWhereBuy;
	@Bind(R.id.tv_item_name)
	TextView mTvItemName;
	@Bind(R.id.img_parcel_item_icon)
	ImageView mImgParcelItemIcon;	
	@Bind(R.id.korea_order_tv)
	TextView mKoreaOrderTv;
	@Bind(R.id.order_message_tv)
	TextView mOrderMessageTv;
	@Bind(R.id.order_message_layout)
	LinearLayout mOrderMessageLayout;
	@Bind(R.id.korea_color_tv)
	TextView mKoreaColorTv;
	@Bind(R.id.tv_item_count)
	TextView mTvItemCount;
	@Bind(R.id.allLayout)
	RelativeLayout mAllLayout;
	@Bind(R.id.merchant_message_tv)
	TextView mMerchantMessageTv;
	@Bind(R.id.message_1_layout)
	RelativeLayout mMessage1Layout;
	@Bind(R.id.message_2_layout)
	RelativeLayout mMessage2Layout;
	@Bind(R.id.anim_view)
	ImageView mAnimView;
	@Bind(R.id.auto_translate_tv)
	TextView mAutoTranslateTv;
	@Bind(R.id.message_3_layout)
	RelativeLayout mMessage3Layout;
	@Bind(R.id.merchant_message_layout)
	LinearLayout mMerchantMessageLayout;

	public SaleOrderDetailView(Context context) {
		this(context, null);
	}

	public SaleOrderDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other constructors chain here, so every way of creating the view runs initView exactly
	 * once.
	 */
	public SaleOrderDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		inflate(getContext(), R.layout.item_for_order_detail, this);
		// Binding must follow the inflate, since it looks the ids up among the children just
		// added.
		ButterKnife.bind(this);
	}

	/**
	 * Both cases are empty, so clicks on these two views are received but cause no action.
	 */
	@OnClick({R.id.allLayout, R.id.message_3_layout})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.allLayout:
				break;
			case R.id.message_3_layout:
				break;
		}
	}

	public void setData(SalesOrderItemBean item) {
		// Loading goes through the ImageLoader singleton, which must have been initialised before
		// setData runs.
		ImageLoader.getInstance().displayImage(item.url + "!small9", mImgParcelItemIcon);
		mTvItemName.setText(item.title);
		mTvWhereBuy.setText(item.buyfrom);
		mTvSize.setText(item.extend_label);
		mTvState.setText(item.prompt);
		mTvItemPrice.setText(getResources().getString(R.string.String_price, item.unit_price));
		// The quantity is prefixed with x, so a qty of 3 shows as x3.
		mTvItemCount.setText("x" + item.qty);
		mOrderMessageTv.setText(item.order_message);
		// TextUtils.isEmpty treats null and zero length alike, so a missing message hides the
		// whole row.
		mOrderMessageLayout.setVisibility(TextUtils.isEmpty(item.order_message) ? GONE : VISIBLE);
		mKoreaColorTv.setText(item.korea_color);
		mKoreaOrderTv.setText(item.korea_order);
		mMerchantMessageTv.setText(item.merchant_message);
		// The merchant section stays visible if any one of korea_color, korea_order or
		// merchant_message is non-empty; only all three empty hides it.
		mMerchantMessageLayout.setVisibility(TextUtils.isEmpty(item.korea_color) && TextUtils.isEmpty(item.korea_order)
				&& TextUtils.isEmpty(item.merchant_message) ? GONE : VISIBLE);
	}
}
