/*
 * Shows the options of one filter attribute and highlights at most one chosen row. The chosen
 * position is held here, not in the option data. setCurrentSelected stores it and redraws, and
 * getView compares each position with it to pick the text color and whether the checkmark shows.
 */
package com.belromex.app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.SearchFilterBean;

import java.util.List;

/**
 * 筛选条件的选项列表，选中的一行文字变红并显示对勾
 */
public class FilterOptinAdapter extends BaseAdapter {

    private Context mContext;
    private List<SearchFilterBean.AttrsEntity.OptionsEntity> mOptions;
    /**
     * -1 until a row is chosen, so nothing is highlighted at first.
     */
    private int mCurrentSelected = -1;

    public FilterOptinAdapter(Context context, List<SearchFilterBean.AttrsEntity.OptionsEntity> options) {
        mContext = context;
        mOptions = options;
    }

    /**
     * Any value that matches no row, such as -1, clears the highlight; the list is redrawn at
     * once.
     */
    public void setCurrentSelected(int position) {
        mCurrentSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOptions == null ? 0 : mOptions.size();
    }

    @Override
    public Object getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_for_filter_option, null);
            holder = new ViewHolder();
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_filter_option_name);
            holder.mIvSelected = (ImageView) convertView.findViewById(R.id.iv_filter_option_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTvName.setText(mOptions.get(position).option_alias_name);
        // Both branches set the color and the checkmark, because a recycled row may still show the
        // highlight of an earlier selection.
        if (position == mCurrentSelected) {
            holder.mTvName.setTextColor(mContext.getResources().getColor(R.color.text_switch_indicator));
            holder.mIvSelected.setVisibility(View.VISIBLE);
        } else {
            holder.mTvName.setTextColor(mContext.getResources().getColor(R.color.text_color_666));
            // INVISIBLE keeps the checkmark's space, so selected and unselected rows lay out the
            // same.
            holder.mIvSelected.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        TextView mTvName;
        ImageView mIvSelected;
    }
}
