/*
 * Base list adapter that maps each position directly onto the shared list and leaves row views to
 * subclasses.
 */
package com.belromex.app.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of T. Subclasses only write getView; the row count is the list size and
 * getItem returns the element at the position. The list is kept by reference, so changes to it
 * show after notifyDataSetChanged.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    /**
     * 上下文（列表所在的界面）
     */
    protected Context mContent;

    /**
     * 数据
     */
    protected List<T> mData;

    public SimpleBaseAdapter(Context context, List<T> data) {
        mContent = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // mData has to be non-null, because this calls size on it.
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows are inserted or
        // removed before it.
        return position;
    }
}
