/*
 * Shopping-cart tab: initStateBar puts the cart title on the inherited mTitleBarView, and
 * initContentView builds the whole page body as a single centered TextView created from the given
 * context.
 */
package com.belromex.app.ui.controller;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belromex.app.base.TabController;

/**
 * Title: (购物车界面)<br>
 */
public class CartTabController extends TabController {

    public CartTabController(Context context) {
        super(context);
    }

    @Override
    public void initStateBar() {
        mTitleBarView.setTitle("购物车");
    }

    @Override
    public View initContentView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText("购物车页面");
        return textView;
    }

}
