/*
 * Binds the search history list: each row shows one stored query string from the list it was
 * given, in a TextView found once and kept as the row's tag. An empty or null list shows no rows.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;

import java.util.List;

/**
 * 搜索历史列表，每行一个搜索词
 */
public class SerachAdapter extends BaseAdapter {

    private List<String> mHistoryList;
    private Context mContext;

    public SerachAdapter(List<String> historyList, Context context) {
        mHistoryList = historyList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mHistoryList == null ? 0 : mHistoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvQuery;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_for_serach_history, null);
            tvQuery = (TextView) convertView.findViewById(R.id.tv_serach_history);
            // The TextView itself is used as the tag in place of a holder class, which skips
            // findViewById when the row is recycled.
            convertView.setTag(tvQuery);
        } else {
            tvQuery = (TextView) convertView.getTag();
        }
        // The text is the history string at this position, with no formatting.
        tvQuery.setText(mHistoryList.get(position));
        return convertView;
    }
}
