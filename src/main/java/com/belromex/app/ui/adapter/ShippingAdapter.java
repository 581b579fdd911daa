/*
 * Binds an order's shipping lines, one row per CsOrder.SalesOrderShipping message. Each row shows
 * the warehouse name, the shipping method and the fee formatted with the price string. Views are
 * cached in a holder kept as the tag, and a null list shows no rows.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;

import java.util.List;

import cynonor.CsOrder;

/**
 * 订单运费列表: 每个仓库一行, 显示仓库、运输方式和运费
 */
public class ShippingAdapter extends BaseAdapter {
    private Context mContext;
    private List<CsOrder.SalesOrderShipping> mShippings;

    public ShippingAdapter(Context context, List<CsOrder.SalesOrderShipping> shippings) {
        mContext = context;
        mShippings = shippings;
    }

    @Override
    public int getCount() {
        return mShippings != null ? mShippings.size() : 0;
    }

    @Override
    public CsOrder.SalesOrderShipping getItem(int position) {
        return mShippings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_order_shipping, null);
            holder = new Holder();
            holder.warehouseTv = (TextView) convertView.findViewById(R.id.shipping_warehouse_tv);
            holder.methodTv = (TextView) convertView.findViewById(R.id.shipping_method_tv);
            holder.feeTv = (TextView) convertView.findViewById(R.id.shipping_fee_tv);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CsOrder.SalesOrderShipping shipping = getItem(position);
        holder.warehouseTv.setText(shipping.getWarehouseName());
        holder.methodTv.setText(shipping.getShippingMethod());
        // getString with an argument formats the fee into the String_price resource, the same
        // price format the liked-items grid uses.
        holder.feeTv.setText(mContext.getString(R.string.String_price, shipping.getShippingFee()));
        return convertView;
    }

    static class Holder {
        TextView warehouseTv;
        TextView methodTv;
        TextView feeTv;
    }
}
