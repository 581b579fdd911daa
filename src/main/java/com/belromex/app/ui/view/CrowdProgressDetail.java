/*
 * Builds in code a vertical block of four text rows showing a group order's name, its HTML title,
 * its join state and, when an item is supplied, its group price. setData(crowd) fills the first
 * three rows. The two-argument form calls it first, then computes mEndPrice, which getEndPrice
 * returns to callers, and reveals the price row.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.bean.ItemBean;

import java.util.Locale;

import cynonor.CsCrowd;

/**
 * 拼单进度: 拼单名称、说明和是否还能参与 (状态 1、4 不可参与)
 */
public class CrowdProgressDetail extends LinearLayout {
    private TextView mNameTv;
    private TextView mTitleTv;
    private TextView mStateTv;
    private TextView mPriceTv;
    /**
     * 拼单价: 单品价格 (默认价格 / 汇率) 乘以拼单折扣, 没有单品时为 0
     */
    private float mEndPrice;

    public CrowdProgressDetail(Context context) {
        this(context, null);
    }

    public CrowdProgressDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12dp converted by hand from density, giving 36px horizontal and 18px vertical padding at
        // density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);
        mNameTv = addText(15, 0xFF333333);
        mTitleTv = addText(13, 0xFF888888);
        mStateTv = addText(13, 0xFFE8383D);
        mPriceTv = addText(14, 0xFFE8383D);
        // Stays hidden until setData(crowd, item) computes a price.
        mPriceTv.setVisibility(GONE);
    }

    private TextView addText(int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(sp);
        tv.setTextColor(color);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setData(CsCrowd.Crowd crowd) {
        mNameTv.setText(crowd.getName());
        // The title is parsed as HTML, so tags in it format the text instead of showing literally.
        mTitleTv.setText(Html.fromHtml(crowd.getTitle()));
        // Every other state value, including 0, counts as still open.
        boolean canJoin = crowd.getState() != 1 && crowd.getState() != 4;
        mStateTv.setText(canJoin ? "拼单进行中" : "拼单已结束");
    }

    /**
     * 同 setData(crowd), 另外显示这个单品的拼单价, 例如价格 200、折扣 0.8 显示 ￥160.00
     */
    public void setData(CsCrowd.Crowd crowd, ItemBean item) {
        setData(crowd);
        // With no item, the price row and mEndPrice keep whatever they held before.
        if (item == null) {
            return;
        }
        // A zero or negative rate or discount falls back to 1, so the code never divides by zero;
        // price 300, rate 1.5 and discount 0 give 200.00.
        float rate = item.getExchangeRate() > 0 ? item.getExchangeRate() : 1;
        float discount = crowd.getDiscount() > 0 ? crowd.getDiscount() : 1;
        mEndPrice = item.getDefaultPrice() / rate * discount;
        mPriceTv.setText(String.format(Locale.US, "拼单价 ￥%.2f", mEndPrice));
        mPriceTv.setVisibility(VISIBLE);
    }

    public float getEndPrice() {
        return mEndPrice;
    }
}
