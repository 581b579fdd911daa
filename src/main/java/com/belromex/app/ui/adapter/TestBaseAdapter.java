/*
 * Adapter for a sticky-header list of sales order items. Each row is a ParcelItemView filled from
 * one item. Rows whose items share an order ID are grouped under one header that shows that
 * order's number. Tapping a row opens ProductDetailActivity for that row's item ID. Display
 * strings are resolved once in the constructor from the given context.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.view.ParcelItemView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import cynonor.CsOrder;

public class TestBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, View.OnClickListener {
    /**
     * Used both to build row views and to start the detail activity, so it must be able to launch
     * activities.
     */
    private final Context mContext;
    private LayoutInflater inflater;
    ArrayList<CsOrder.SalesOrderItem> salesOrderItems;

    private final String sAttendWarehouse;
    private final String sWaiteSend;
    private final String sHasSended;
    private final String sWhere;
    private final String sSize;
    private final String sState;
    private final String sX;

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void setData(ArrayList<CsOrder.SalesOrderItem> salesOrderItems) {
        this.salesOrderItems = salesOrderItems;
    }

    public TestBaseAdapter(Context context, ArrayList<CsOrder.SalesOrderItem> salesOrderItems) {
        inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.salesOrderItems = salesOrderItems;
        sAttendWarehouse = context.getString(R.string.package_attend_Warehouse);
        sWaiteSend = context.getString(R.string.package_waite_send);
        sHasSended = context.getString(R.string.package_has_sended);
        sWhere = context.getString(R.string.String_cart_buyfrom);
        sSize = context.getString(R.string.String_cart_size);
        sState = context.getString(R.string.package_item_state);
        sX = context.getString(R.string.package_cheng);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and the header methods still index the list
        // directly.
        return salesOrderItems != null ? salesOrderItems.size() : 0;
    }

    @Override
    public CsOrder.SalesOrderItem getItem(int position) {
        return salesOrderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 一条商品信息的显示
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            // The row view is the ParcelItemView itself; the Holder just keeps a typed reference
            // to it.
            ParcelItemView parcelItemView = new ParcelItemView(mContext);
            convertView = parcelItemView;
            holder.mParcelItemView = parcelItemView;
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        // All row content is set by ParcelItemView.setItem, so this adapter binds nothing else per
        // row.
        holder.mParcelItemView.setItem(getItem(position));
        convertView.setOnClickListener(this);
        // The row position is stored under the img_parcle_item_icon key because the plain tag
        // already holds the Holder. onClick reads it back from there.
        convertView.setTag(R.id.img_parcle_item_icon, position);

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.item_parcle_item_header, parent, false);
            holder.mTvOrderNumber = (TextView) convertView.findViewById(R.id.tv_order_number);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        CsOrder.SalesOrderItem salesOrderItem = salesOrderItems.get(position);
        holder.mTvOrderNumber.setText(salesOrderItem.getOrderNumber());
        return convertView;
    }

    // remember that these have to be static, postion=1 should always return the
    // same Id that is.
    @Override
    public long getHeaderId(int position) {
        CsOrder.SalesOrderItem salesOrderItem = salesOrderItems.get(position);
        return salesOrderItem.getOrderId();
    }

    class HeaderViewHolder {
        TextView mTvOrderNumber;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView mTitle;
        TextView mWhere;
        TextView mPrice;
        TextView mSize;
        TextView mState;
        TextView mCount;
        TextView mMerchantMsg;
        LinearLayout mLlother;
        TextView mKoreaOrder;
        TextView mKoreaColor;
    }

    class HeaderClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {

        }

    }

    static class Holder {
        ParcelItemView mParcelItemView;
    }

    @Override
    public void onClick(View v) {
        // Uses the position saved in getView, which is updated on every bind, so a recycled row
        // opens its current item.
        int postion = (Integer) v.getTag(R.id.img_parcle_item_icon);
        CsOrder.SalesOrderItem salesOrderItem = salesOrderItems.get(postion);
        goItemDetail(salesOrderItem.getItemId());
    }

    /**
     * 跳转商品详情
     * 
     * @param itemId
     */
    public void goItemDetail(long itemId) {
         Intent intent = new Intent(mContext, ProductDetailActivity.class);
         intent.putExtra(ProductDetailActivity.ITEM_ID, itemId);
         mContext.startActivity(intent);
    }
}
