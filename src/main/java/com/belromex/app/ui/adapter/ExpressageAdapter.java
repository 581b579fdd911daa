/*
 * Feeds an expandable list where each group is one shipping number of a parcel and each child is
 * one tracking record for that number. The group count comes from the parcel. Child counts come
 * from a map keyed by group position, which the owner fills as queries return. The map reference
 * is fixed but its contents change, so the owner must notify the adapter after adding results.
 * Groups show the carrier, number and a no-record notice; children show the record text and its
 * time.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.KuaiDiBaen;

import cynonor.CsParcel;

/**
 * 物流查询: 每个运单号一组, 组下是该运单的物流记录 (最新的在前).
 * childs 以组的位置为键, 查询回来后由 QueryShippingActivity 放入, 没有结果的组没有子项.
 */
public class ExpressageAdapter extends BaseExpandableListAdapter {
    private final CsParcel.ParcelShipping mShipping;
    /**
     * Keyed by group position, not by shipping number, so its keys must follow the order of the
     * parcel's shipping numbers.
     */
    private final ArrayMap<Integer, KuaiDiBaen> mChilds;
    private final Context mContext;

    public ExpressageAdapter(CsParcel.ParcelShipping shipping, ArrayMap<Integer, KuaiDiBaen> childs, Context context) {
        mShipping = shipping;
        mChilds = childs;
        mContext = context;
    }

    @Override
    public int getGroupCount() {
        return mShipping == null ? 0 : mShipping.getShippingNumbersCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        KuaiDiBaen kuaiDiBaen = mChilds.get(groupPosition);
        // A group whose query has not returned, or has returned no data list, has zero children,
        // so expanding it shows nothing.
        return kuaiDiBaen == null || kuaiDiBaen.data == null ? 0 : kuaiDiBaen.data.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return mShipping.getShippingNumbers(groupPosition);
    }

    @Override
    public KuaiDiBaen.DataBean getChild(int groupPosition, int childPosition) {
        // Assumes the group has a result; the list only asks for children that getChildrenCount
        // has reported.
        return mChilds.get(groupPosition).data.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which change meaning when the data changes, so they are
        // declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_expressage_group, null);
            holder = new GroupHolder();
            holder.mCompanyTv = (TextView) convertView.findViewById(R.id.tv_expressage_company);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.tv_expressage_number);
            holder.mStateTv = (TextView) convertView.findViewById(R.id.tv_expressage_state);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        String title = mShipping.getShippingMethodTitle();
        // Falls back to the company code when the method title is empty.
        holder.mCompanyTv.setText(title.length() > 0 ? title : mShipping.getShippingCompanyCode());
        holder.mNumberTv.setText(mContext.getString(R.string.package_shipping_number, getGroup(groupPosition)));
        // Until the query answers with records the group says it has none yet.
        holder.mStateTv.setText(getChildrenCount(groupPosition) > 0 ? ""
                : mContext.getString(R.string.package_shipping_no_record));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_expressage_child, null);
            holder = new ChildHolder();
            holder.mContextTv = (TextView) convertView.findViewById(R.id.tv_expressage_context);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_expressage_time);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Every bind sets the text and color again, because a recycled child view may still carry
        // the red of an earlier first record.
        KuaiDiBaen.DataBean dataBean = getChild(groupPosition, childPosition);
        holder.mContextTv.setText(dataBean.context);
        holder.mTimeTv.setText(dataBean.ftime != null ? dataBean.ftime : dataBean.time);
        // The newest record (the first) is shown in red.
        holder.mContextTv.setTextColor(mContext.getResources().getColor(childPosition == 0
                ? R.color.parcel_red : R.color.parcel_text_dark));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Tracking records are for display only and cannot be selected.
        return false;
    }

    static class GroupHolder {
        TextView mCompanyTv;
        TextView mNumberTv;
        TextView mStateTv;
    }

    static class ChildHolder {
        TextView mContextTv;
        TextView mTimeTv;
    }
}
