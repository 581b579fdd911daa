/*
 * Wraps an inflated title-bar layout: the constructor looks up each child view by id once and
 * keeps it in a field. Nearly every getter makes its view VISIBLE and then returns it, so a screen
 * turns on only the parts it asks for. Several getters also reveal the back arrow, so asking for
 * one of those labels brings the arrow with it. No method here hides a view, so a piece stays
 * shown until a caller hides it.
 */
package com.belromex.app.ui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;

public class TitleBarView {
    private final TextView mTv_title_titletext;
    private final TextView packageAddressTv;
    private final TextView toMeTv;
    private final TextView returnTv;
    /**
     * Unlike the other views, these four fields are public and not final. Callers can read or
     * replace them directly, and reading a field changes no visibility, unlike the matching
     * getter.
     */
    public ImageView mIv_title_search;
    public ImageView mIv_title_back;
    public EditText mEd_title_bar_serach;
    public SerachEditText mEd_title_bar_serached;
    private final TextView mTextview_title_left;
    private final TextView mTextview_title_right;
    private final RelativeLayout mCategoryTitleRoot;
    private final FrameLayout mFl_title_bar_rootview;
    private final ImageView mIv_title_more;
    private final ImageView mIv_title_filter;
    private final TextView textview_title_left_shopcart;
    private final TextView confirmOrderTv;
    private final TextView cardOrderTv;
    private final SwitcherText mSwitchTextView;
    private final ImageView mIv_title_search_in_home;
    private final ImageView mIv_title_go_to_cart;
    private final TextView mTv_in_title_bar_cart_red_note;

    /**
     * Every id is searched inside titleBarView, so the layout passed in must contain each id whose
     * getter a caller will use. findViewById returns null for an absent id, and that getter's
     * setVisibility call would then throw.
     */
    public TitleBarView(View titleBarView) {
        mTv_title_titletext = (TextView) titleBarView.findViewById(R.id.tv_title_titletext);
        mIv_title_search = (ImageView) titleBarView.findViewById(R.id.iv_title_search);
        mIv_title_back = (ImageView) titleBarView.findViewById(R.id.iv_title_back);
        mEd_title_bar_serach = (EditText) titleBarView.findViewById(R.id.ed_title_bar_serach);
        mEd_title_bar_serached = (SerachEditText) titleBarView.findViewById(R.id.ed_title_bar_serached);
        mTextview_title_left = (TextView) titleBarView.findViewById(R.id.textview_title_left);
        mTextview_title_right = (TextView) titleBarView.findViewById(R.id.textview_title_right);
        mCategoryTitleRoot = (RelativeLayout) titleBarView.findViewById(R.id.rl_for_common_title);// 分类的标题
        mFl_title_bar_rootview = (FrameLayout) titleBarView.findViewById(R.id.fl_title_bar_rootview);// 根控件
        mIv_title_more = (ImageView) titleBarView.findViewById(R.id.iv_title_more);// 更多的红色
        mIv_title_filter = (ImageView) titleBarView.findViewById(R.id.iv_title_filter);// 筛选

        textview_title_left_shopcart = (TextView) titleBarView.findViewById(R.id.textview_title_left_shorcart);// 购物车的标题
        confirmOrderTv = (TextView)titleBarView.findViewById(R.id.confirm_order_tv);// 确认订单的标题
        packageAddressTv = (TextView)titleBarView.findViewById(R.id.package_address_tv);
        toMeTv = (TextView)titleBarView.findViewById(R.id.gift_card_me_tv);
        returnTv = (TextView)titleBarView.findViewById(R.id.card_cart_return_tv);
        cardOrderTv = (TextView) titleBarView.findViewById(R.id.card_order_title_left);

        mSwitchTextView = (SwitcherText) titleBarView.findViewById(R.id.sw_category_hot_album);// 主页的标题搜索

        mIv_title_search_in_home = (ImageView) titleBarView.findViewById(R.id.iv_title_search_in_home);// 搜索的
        mIv_title_go_to_cart = (ImageView) titleBarView.findViewById(R.id.iv_title_go_to_cart);// 跳转到购物车的
        mTv_in_title_bar_cart_red_note = (TextView) titleBarView.findViewById(R.id.tv_in_title_bar_cart_red_note);// 购物车的红色数字
    }

    /**
     * Shows the back arrow along with the card-order label. Repeated calls leave both visible,
     * because setting VISIBLE again changes nothing.
     */
    public TextView getCardOrderTv() {
        mIv_title_back.setVisibility(View.VISIBLE);
        cardOrderTv.setVisibility(View.VISIBLE);
        return cardOrderTv;
    }

    public TextView getReturnTv() {
        mIv_title_back.setVisibility(View.VISIBLE);
        returnTv.setVisibility(View.VISIBLE);
        return returnTv;
    }

    /**
     * The only method that writes content. It makes the centre title visible before setting the
     * text, so a title set here is always shown.
     */
    public void setTitle(String title){
        mTv_title_titletext.setVisibility(View.VISIBLE);
        mTv_title_titletext.setText(title);
    }
    public TextView getToMeTv(){
        mIv_title_back.setVisibility(View.VISIBLE);
        toMeTv.setVisibility(View.VISIBLE);
        return toMeTv;
    }

    public TextView getPackageAddressTv() {
        mIv_title_back.setVisibility(View.VISIBLE);
        packageAddressTv.setVisibility(View.VISIBLE);
        return packageAddressTv;
    }

    /**
     * Like the other labelled variants, this getter also reveals the back arrow, so a caller gets
     * both from one call.
     */
    public TextView getTextViewTitleLeftShopCart() {
        textview_title_left_shopcart.setVisibility(View.VISIBLE);
        mIv_title_back.setVisibility(View.VISIBLE);

        return textview_title_left_shopcart;
    }

    public TextView getConfirmOrderTv() {
        confirmOrderTv.setVisibility(View.VISIBLE);
        mIv_title_back.setVisibility(View.VISIBLE);

        return confirmOrderTv;
    }

    /**
     * Unlike the shop-cart and order labels, the plain left and right text getters leave the back
     * arrow alone.
     */
    public TextView getTextViewLeft() {
        mTextview_title_left.setVisibility(View.VISIBLE);
        return mTextview_title_left;
    }

    public TextView getTextViewRight() {
        mTextview_title_right.setVisibility(View.VISIBLE);
        return mTextview_title_right;
    }

    /**
     * The "right" image is the search icon field, the same view as the public mIv_title_search.
     */
    public ImageView getImageViewRright() {
        mIv_title_search.setVisibility(View.VISIBLE);
        return mIv_title_search;
    }

    public ImageView getImageViewLeft() {
        mIv_title_back.setVisibility(View.VISIBLE);
        return mIv_title_back;
    }

    public EditText getEditTextSerach() {
        mEd_title_bar_serach.setVisibility(View.VISIBLE);
        return mEd_title_bar_serach;
    }

    public SerachEditText getSerachEditText() {
        mEd_title_bar_serached.setVisibility(View.VISIBLE);
        return mEd_title_bar_serached;
    }

    /**
     * 获取一般的标题的根控件
     */
    public RelativeLayout getCommonTitle() {
        // Only the RelativeLayout itself is made visible. Its children keep whatever visibility
        // the layout or earlier calls gave them.
        mCategoryTitleRoot.setVisibility(View.VISIBLE);
        return mCategoryTitleRoot;
    }

    public ImageView getMoreImageView() {
        mIv_title_more.setVisibility(View.VISIBLE);
        return mIv_title_more;
    }

    /**
     * iv_title_filter 筛选条件
     */
    public ImageView getIv_title_filter() {
        mIv_title_filter.setVisibility(View.VISIBLE);
        return mIv_title_filter;
    }

    public ImageView getIv_title_go_to_cart() {
        mIv_title_go_to_cart.setVisibility(View.VISIBLE);
        return mIv_title_go_to_cart;
    }

    /**
     * The home-screen search icon is a separate view from the search icon returned by
     * getImageViewRright, so showing one does not show the other.
     */
    public ImageView getIv_title_search_in_home() {
        mIv_title_search_in_home.setVisibility(View.VISIBLE);

        return mIv_title_search_in_home;
    }

    public SwitcherText getSwitchTextView() {
        mSwitchTextView.setVisibility(View.VISIBLE);

        return mSwitchTextView;
    }



    /**
     * The one getter that does not change visibility. It hands back the outer container as it
     * stands, for example so the whole bar can be restyled.
     */
    public FrameLayout getFlRootView() {
        return mFl_title_bar_rootview;
    }

    public TextView getTv_in_title_bar_cart_red_note() {

        // Only makes the cart badge visible. The caller must set the number, and must hide the
        // badge when the count is zero.
        mTv_in_title_bar_cart_red_note.setVisibility(View.VISIBLE);

        return mTv_in_title_bar_cart_red_note;
    }

    /**
     * 设置TextView的点击事件并返回该TextView
     */
    public TextView setTextViewOnclickAndReturn(TextView view,
                                                View.OnClickListener onClickListener) {
        // Returns the same view that was passed in, so calls can be chained, e.g.
        // setTextViewOnclickAndReturn(getTextViewRight(), listener).setText(label). The view does
        // not have to belong to this title bar.
        view.setOnClickListener(onClickListener);
        return view;
    }
}
