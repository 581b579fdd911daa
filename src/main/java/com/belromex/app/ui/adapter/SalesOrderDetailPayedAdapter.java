/*
 * Binds the product lines of an order detail. Each row is a SaleOrderDetailView, and getView fills
 * it from the SalesOrderItemBean at that position through setData. Rows are recycled as whole
 * custom views rather than through a holder.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belromex.app.bean.SalesOrderItemBean;
import com.belromex.app.ui.view.SaleOrderDetailView;

import java.util.List;

/**
 * 订单详情的商品列表, 每行是一个 SaleOrderDetailView。
 * isDirect: 直发订单 (商品由仓库直接寄出, 不加入包裹)。
 */
public class SalesOrderDetailPayedAdapter extends BaseAdapter {
    private Context mContext;
    private List<SalesOrderItemBean> mDatas;
    private boolean mIsDirect;

    public SalesOrderDetailPayedAdapter(Context context, List<SalesOrderItemBean> datas, boolean isDirect) {
        mContext = context;
        mDatas = datas;
        // Kept from the constructor; no method shown here reads it.
        mIsDirect = isDirect;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public SalesOrderItemBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SaleOrderDetailView view;
        // A recycled view is reused only when it is a SaleOrderDetailView. A null or any other
        // view gets a new one. setData runs on every bind, so it must overwrite everything the
        // previous item showed.
        if (convertView instanceof SaleOrderDetailView) {
            view = (SaleOrderDetailView) convertView;
        } else {
            view = new SaleOrderDetailView(mContext);
        }
        view.setData(getItem(position));
        return view;
    }
}
