/*
 * Read-only list adapter for gift card order items. Each row shows a label for the order type, the
 * parcel name, and the estimated shipping fee, account payment and amount due. All three amounts
 * use the gift_card_item_price format string.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;

import java.util.List;

import cynonor.CsCard;

public class RechargeOrderAdapter extends BaseAdapter{

	private Context context;
	private List<CsCard.GiftCardOrderItem> list;
	
	public RechargeOrderAdapter(Context context, List<CsCard.GiftCardOrderItem> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			// Inflated without a parent, so the root layout parameters from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.recharge_order_detail_item, null);
			holder = new ViewHolder();
			holder.typeTv = (TextView)convertView.findViewById(R.id.recharge_order_detail_type_tv);
			holder.parcelNameTv = (TextView)convertView.findViewById(R.id.recharge_order_detail_parcel_name_tv);
			holder.freightTv = (TextView)convertView.findViewById(R.id.recharge_order_detail_freight_tv);
			holder.balancePayTv = (TextView)convertView.findViewById(R.id.recharge_order_detail_balance_pay_tv);
			holder.needPayTv = (TextView)convertView.findViewById(R.id.recharge_order_detail_need_pay_tv);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		CsCard.GiftCardOrderItem item = list.get(position);
		// Only order types 2 and 3 set a label. Any other type leaves the text already in the
		// view, which on a recycled row is the previous row's label.
		if(item.getOrderType() == 2)
		{
			holder.typeTv.setText("提交发货");
		}
		if(item.getOrderType() == 3)
		{
			holder.typeTv.setText("拆分包裹");
		}
		
		holder.parcelNameTv.setText(item.getParcelName());
		
		// One format string is fetched per bind and reused for all three amounts.
		String priceFormat = context.getResources().getString(R.string.gift_card_item_price);
		String freightStr = String.format(priceFormat, item.getEstimateShippingFee());
		holder.freightTv.setText(freightStr);
		
		freightStr = String.format(priceFormat, item.getAccountPay());
		holder.balancePayTv.setText(freightStr);
		
		freightStr = String.format(priceFormat, item.getNeedPay());
		holder.needPayTv.setText(freightStr);
		
		
		return convertView;
	}
	
	class ViewHolder
	{
		TextView typeTv;
		TextView parcelNameTv;
		TextView freightTv;
		TextView balancePayTv;
		TextView needPayTv;
	}

}
