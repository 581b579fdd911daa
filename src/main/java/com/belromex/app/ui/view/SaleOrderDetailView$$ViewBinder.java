/*
 * Binds the views of a SaleOrderDetailView to its fields after its layout has been inflated, and
 * later undoes that binding. bind looks up each required id in source, casts the view to the
 * field's type and assigns it. The allLayout and message_3_layout views also get click listeners
 * that forward to target.onClick. unbind sets every field that bind assigned back to null, in the
 * same order.
 */
package com.belromex.app.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belromex.app.R;

public class SaleOrderDetailView$$ViewBinder<T extends SaleOrderDetailView> implements ButterKnife.ViewBinder<T> {
  /**
   * Precondition: source must already contain every listed id; findRequiredView throws, naming the
   * field in its message, as soon as one is absent, and later fields are then left unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Reused for each lookup; only the most recent view is held here.
    View view;
    view = finder.findRequiredView(source, R.id.img_parcel_item_icon, "field 'mImgParcelItemIcon'");
    // castView casts to the field's declared type, here ImageView, and reports the id and field
    // text if the view is of another type.
    target.mImgParcelItemIcon = finder.castView(view, R.id.img_parcel_item_icon, "field 'mImgParcelItemIcon'");
    view = finder.findRequiredView(source, R.id.tv_item_name, "field 'mTvItemName'");
    target.mTvItemName = finder.castView(view, R.id.tv_item_name, "field 'mTvItemName'");
    view = finder.findRequiredView(source, R.id.tv_where_buy, "field 'mTvWhereBuy'");
    target.mTvWhereBuy = finder.castView(view, R.id.tv_where_buy, "field 'mTvWhereBuy'");
    view = finder.findRequiredView(source, R.id.tv_size, "field 'mTvSize'");
    target.mTvSize = finder.castView(view, R.id.tv_size, "field 'mTvSize'");
    view = finder.findRequiredView(source, R.id.tv_state, "field 'mTvState'");
    target.mTvState = finder.castView(view, R.id.tv_state, "field 'mTvState'");
    view = finder.findRequiredView(source, R.id.tv_state_from, "field 'mTvStateFrom'");
    target.mTvStateFrom = finder.castView(view, R.id.tv_state_from, "field 'mTvStateFrom'");
    view = finder.findRequiredView(source, R.id.tv_item_price, "field 'mTvItemPrice'");
    target.mTvItemPrice = finder.castView(view, R.id.tv_item_price, "field 'mTvItemPrice'");
    view = finder.findRequiredView(source, R.id.order_message_tv, "field 'mOrderMessageTv'");
    target.mOrderMessageTv = finder.castView(view, R.id.order_message_tv, "field 'mOrderMessageTv'");
    // order_message_layout is cast to the LinearLayout type of its field, so a mismatch between
    // the layout and the field type fails here, at bind time.
    view = finder.findRequiredView(source, R.id.order_message_layout, "field 'mOrderMessageLayout'");
    target.mOrderMessageLayout = finder.castView(view, R.id.order_message_layout, "field 'mOrderMessageLayout'");
    view = finder.findRequiredView(source, R.id.korea_color_tv, "field 'mKoreaColorTv'");
    target.mKoreaColorTv = finder.castView(view, R.id.korea_color_tv, "field 'mKoreaColorTv'");
    view = finder.findRequiredView(source, R.id.tv_item_count, "field 'mTvItemCount'");
    target.mTvItemCount = finder.castView(view, R.id.tv_item_count, "field 'mTvItemCount'");
    // The description names both the field and onClick because this view carries a listener as
    // well as a field reference.
    view = finder.findRequiredView(source, R.id.allLayout, "field 'mAllLayout' and method 'onClick'");
    target.mAllLayout = finder.castView(view, R.id.allLayout, "field 'mAllLayout'");
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a rapid double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.merchant_message_tv, "field 'mMerchantMessageTv'");
    target.mMerchantMessageTv = finder.castView(view, R.id.merchant_message_tv, "field 'mMerchantMessageTv'");
    view = finder.findRequiredView(source, R.id.message_1_layout, "field 'mMessage1Layout'");
    target.mMessage1Layout = finder.castView(view, R.id.message_1_layout, "field 'mMessage1Layout'");
    view = finder.findRequiredView(source, R.id.korea_order_tv, "field 'mKoreaOrderTv'");
    target.mKoreaOrderTv = finder.castView(view, R.id.korea_order_tv, "field 'mKoreaOrderTv'");
    view = finder.findRequiredView(source, R.id.message_2_layout, "field 'mMessage2Layout'");
    target.mMessage2Layout = finder.castView(view, R.id.message_2_layout, "field 'mMessage2Layout'");
    view = finder.findRequiredView(source, R.id.anim_view, "field 'mAnimView'");
    target.mAnimView = finder.castView(view, R.id.anim_view, "field 'mAnimView'");
    view = finder.findRequiredView(source, R.id.auto_translate_tv, "field 'mAutoTranslateTv'");
    target.mAutoTranslateTv = finder.castView(view, R.id.auto_translate_tv, "field 'mAutoTranslateTv'");
    // Same pattern as allLayout: the field is assigned and clicks go to the shared onClick, which
    // tells the two views apart by id.
    view = finder.findRequiredView(source, R.id.message_3_layout, "field 'mMessage3Layout' and method 'onClick'");
    target.mMessage3Layout = finder.castView(view, R.id.message_3_layout, "field 'mMessage3Layout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.merchant_message_layout, "field 'mMerchantMessageLayout'");
    target.mMerchantMessageLayout = finder.castView(view, R.id.merchant_message_layout, "field 'mMerchantMessageLayout'");
  }

  /**
   * Clears the field references only; the click listeners set in bind stay attached to the views
   * themselves.
   */
  @Override public void unbind(T target) {
    target.mImgParcelItemIcon = null;
    target.mTvItemName = null;
    target.mTvWhereBuy = null;
    target.mTvSize = null;
    target.mTvState = null;
    target.mTvStateFrom = null;
    target.mTvItemPrice = null;
    target.mOrderMessageTv = null;
    target.mOrderMessageLayout = null;
    target.mKoreaColorTv = null;
    target.mTvItemCount = null;
    target.mAllLayout = null;
    target.mMerchantMessageTv = null;
    target.mMessage1Layout = null;
    target.mKoreaOrderTv = null;
    target.mMessage2Layout = null;
    target.mAnimView = null;
    target.mAutoTranslateTv = null;
    target.mMessage3Layout = null;
    target.mMerchantMessageLayout = null;
  }
}
