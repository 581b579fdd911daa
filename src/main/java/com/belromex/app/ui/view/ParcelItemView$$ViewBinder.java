/*
 * Binds the sixteen view fields of ParcelItemView to views in its inflated layout, and clears them
 * again. bind looks up each id with findRequiredView, which fails with the quoted field
 * description when the id is absent. castView then checks the view's type before it is stored in
 * the matching package-visible field of the target. unbind sets the same fields back to null.
 * ButterKnife.bind(this) in ParcelItemView is what leads here.
 */
package com.belromex.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belromex.app.R;

public class ParcelItemView$$ViewBinder<T extends ParcelItemView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The quoted string only appears in the error message when the lookup fails, and it names
        // the target field.
        view = (View) finder.findRequiredView(source, R.id.img_parcle_item_icon, "field 'mImgParcleItemIcon'");
        target.mImgParcleItemIcon = (ImageView) finder.castView(view, R.id.img_parcle_item_icon, "field 'mImgParcleItemIcon'");

        view = (View) finder.findRequiredView(source, R.id.tv_item_name, "field 'mTvItemName'");
        target.mTvItemName = (TextView) finder.castView(view, R.id.tv_item_name, "field 'mTvItemName'");

        view = (View) finder.findRequiredView(source, R.id.tv_where_buy, "field 'mTvWhereBuy'");
        target.mTvWhereBuy = (TextView) finder.castView(view, R.id.tv_where_buy, "field 'mTvWhereBuy'");

        view = (View) finder.findRequiredView(source, R.id.tv_size, "field 'mTvSize'");
        target.mTvSize = (TextView) finder.castView(view, R.id.tv_size, "field 'mTvSize'");

        view = (View) finder.findRequiredView(source, R.id.tv_parcle_state, "field 'mTvParcleState'");
        target.mTvParcleState = (TextView) finder.castView(view, R.id.tv_parcle_state, "field 'mTvParcleState'");

        view = (View) finder.findRequiredView(source, R.id.tv_item_price, "field 'mTvItemPrice'");
        target.mTvItemPrice = (TextView) finder.castView(view, R.id.tv_item_price, "field 'mTvItemPrice'");

        view = (View) finder.findRequiredView(source, R.id.tv_korea_color, "field 'mTvKoreaColor'");
        target.mTvKoreaColor = (TextView) finder.castView(view, R.id.tv_korea_color, "field 'mTvKoreaColor'");

        // ll_top is bound as a LinearLayout, so the layout has to declare it as a LinearLayout or
        // a subclass of it.
        view = (View) finder.findRequiredView(source, R.id.ll_top, "field 'mLlTop'");
        target.mLlTop = (LinearLayout) finder.castView(view, R.id.ll_top, "field 'mLlTop'");

        view = (View) finder.findRequiredView(source, R.id.tv_item_count, "field 'mTvItemCount'");
        target.mTvItemCount = (TextView) finder.castView(view, R.id.tv_item_count, "field 'mTvItemCount'");

        view = (View) finder.findRequiredView(source, R.id.tv_merchant_message, "field 'mTvMerchantMessage'");
        target.mTvMerchantMessage = (TextView) finder.castView(view, R.id.tv_merchant_message, "field 'mTvMerchantMessage'");

        view = (View) finder.findRequiredView(source, R.id.tv_korea_order, "field 'mTvKoreaOrder'");
        target.mTvKoreaOrder = (TextView) finder.castView(view, R.id.tv_korea_order, "field 'mTvKoreaOrder'");

        view = (View) finder.findRequiredView(source, R.id.auto_translate_tv, "field 'mAutoTranslateTv'");
        target.mAutoTranslateTv = (TextView) finder.castView(view, R.id.auto_translate_tv, "field 'mAutoTranslateTv'");

        // message_3_layout is the row that ParcelItemView makes clickable to switch translation on
        // and off.
        view = (View) finder.findRequiredView(source, R.id.message_3_layout, "field 'mMessage3Layout'");
        target.mMessage3Layout = (RelativeLayout) finder.castView(view, R.id.message_3_layout, "field 'mMessage3Layout'");

        view = (View) finder.findRequiredView(source, R.id.ll_other, "field 'mLlOther'");
        target.mLlOther = (LinearLayout) finder.castView(view, R.id.ll_other, "field 'mLlOther'");

        view = (View) finder.findRequiredView(source, R.id.img_translate, "field 'mImgTranslate'");
        target.mImgTranslate = (ImageView) finder.castView(view, R.id.img_translate, "field 'mImgTranslate'");

        // The divider id devide is cast to TextView, so the layout must declare it as a TextView.
        view = (View) finder.findRequiredView(source, R.id.devide, "field 'mTvDevide'");
        target.mTvDevide = (TextView) finder.castView(view, R.id.devide, "field 'mTvDevide'");
    }

    @Override
    public void unbind(T target) {
        target.mImgParcleItemIcon = null;

        target.mTvItemName = null;

        target.mTvWhereBuy = null;

        target.mTvSize = null;

        target.mTvParcleState = null;

        target.mTvItemPrice = null;

        target.mTvKoreaColor = null;

        target.mLlTop = null;

        target.mTvItemCount = null;

        target.mTvMerchantMessage = null;

        target.mTvKoreaOrder = null;

        target.mAutoTranslateTv = null;

        target.mMessage3Layout = null;

        target.mLlOther = null;

        target.mImgTranslate = null;

        target.mTvDevide = null;
    }
}
