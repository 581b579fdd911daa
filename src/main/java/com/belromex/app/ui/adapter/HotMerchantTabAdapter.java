/*
 * Supplies the rows of the store filter pop-up for one attribute: the constructor picks the
 * attribute at tabIndex and keeps its option list, and getView shows each option's alias name.
 * Each row's text carries a tag built from the attribute id and the option id, so a click handler
 * can read the whole filter condition from the tapped row's TextView alone. The previously
 * selected row is drawn in the red colour.
 */
package com.belromex.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.HotMerchantBean;

import java.util.List;

/**
 * 门店筛选条件弹出列表：一个属性(tab)的全部选项。
 * 每行文字的 tag 为 "属性id+选项id"，StoreFragment 点击时据此取得筛选条件；上次选中的行文字为红色。
 */
public class HotMerchantTabAdapter extends BaseAdapter {
    private HotMerchantBean.AttrsBean mAttrsBean;
    private List<HotMerchantBean.AttrsBean.OptionsBean> mOptions;
    private int mSelectedPosition;

    /**
     * @param attrs            全部筛选属性
     * @param tabIndex         显示第几个属性的选项 (0..2)
     * @param selectedPosition 上次选中的行
     */
    public HotMerchantTabAdapter(List<HotMerchantBean.AttrsBean> attrs, int tabIndex, int selectedPosition) {
        // attrs.get(tabIndex) throws if tabIndex is outside the list. The option list may be null,
        // and getCount treats that as an empty list.
        mAttrsBean = attrs.get(tabIndex);
        mOptions = mAttrsBean.getOptions();
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mOptions == null ? 0 : mOptions.size();
    }

    @Override
    public HotMerchantBean.AttrsBean.OptionsBean getItem(int position) {
        return mOptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_for_store_fragment_tab, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tv_in_item_for_store_fragment_tab);
        HotMerchantBean.AttrsBean.OptionsBean option = getItem(position);
        textView.setText(option.getOption_alias_name());
        // Example: attribute id 3 and option id 12 give the tag "3+12". The tag is set on every
        // bind, because a recycled row still carries the tag of the row it last showed.
        textView.setTag(mAttrsBean.getAttr_id() + "+" + option.getOption_id());
        // Both colours are set explicitly on every bind, so a recycled row never keeps the red. A
        // selectedPosition of -1, or one beyond getCount, leaves every row dark.
        textView.setTextColor(parent.getContext().getResources().getColor(
                position == mSelectedPosition ? R.color.tabs_red : R.color.tabs_text_dark));
        return convertView;
    }
}
