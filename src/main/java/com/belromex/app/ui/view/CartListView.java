/*
 * Makes a ListView measure itself at the full height of its rows, so an enclosing ScrollView does
 * all the scrolling.
 */
package com.belromex.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的列表: 不自己滚动, 高度展开到所有行
 */
public class CartListView extends ListView {

    public CartListView(Context context) {
        super(context);
    }

    public CartListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST bound this large lets ListView measure every row and report their total
        // height; shifting right by 2 keeps the size inside the bits a MeasureSpec reserves for
        // it.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
