/*
 * Base for the two crowd adapters, which share one list of crowds and one way of opening a crowd's
 * detail screen. Subclasses decide how many rows the list has and how crowds are laid out in a
 * row. The base keeps the list, swaps it in setData and opens details in goCrowdDetail.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;

import com.belromex.app.ui.activity.CrowdDetailActivity;

import java.util.List;

import cynonor.CsCrowd;

/**
 * 拼单列表的Adapter基类：列表样式(CrowdListAdapter)和网格样式(CrowdGrideAdapter)共用数据，
 * 切换热门/已结束时用 setData 换数据后 notiRefresh。
 */
public abstract class CrowdAdapter extends BaseAdapter {
    protected Activity mContext;
    protected List<CsCrowd.Crowd> mDatas;

    public CrowdAdapter(Activity context, List<CsCrowd.Crowd> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Only swaps the reference; the list view is not told of the change until notiRefresh is
     * called.
     */
    public void setData(List<CsCrowd.Crowd> datas) {
        mDatas = datas;
    }

    public List<CsCrowd.Crowd> getData() {
        return mDatas;
    }

    public void notiRefresh() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 进入拼单详情，拼单放在 Bundle 里，Bundle 和其中的拼单都用 CROWD_BEAN 作键
     */
    protected void goCrowdDetail(CsCrowd.Crowd crowd) {
        Intent intent = new Intent(mContext, CrowdDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CrowdDetailActivity.CROWD_BEAN, crowd);
        intent.putExtra(CrowdDetailActivity.CROWD_BEAN, bundle);
        mContext.startActivity(intent);
    }
}
