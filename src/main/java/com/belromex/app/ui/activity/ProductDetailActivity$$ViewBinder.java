/*
 * Connects the fields of ProductDetailActivity to the views of its inflated layout, and later
 * clears them. bind looks up each id in source through the finder, casts the view to the field's
 * declared type and stores it on target. For thirteen ids it also installs a click listener that
 * forwards to target.onClick, where the activity dispatches on the view id. unbind sets back to
 * null every field that bind assigned, in the same order. bind must therefore run before any field
 * is read, and no field may be read after unbind.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.belromex.app.R;
import com.belromex.app.ui.view.LikeButton;
import com.belromex.app.ui.view.MyNumberCounter;
import com.belromex.app.ui.view.SerachEditText;
import com.belromex.app.ui.view.SwitcherText;

/**
 * Writes straight into the activity's fields, so every bound field in ProductDetailActivity must
 * stay at least package-visible. The T bound lets the same binder serve subclasses of the
 * activity.
 */
public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each castView call receives the exact object that the
    // preceding findRequiredView returned.
    View view;
    // findRequiredView fails when source has no view with this id, and the quoted text names the
    // field in that error. A single id missing from the layout therefore aborts the whole bind,
    // not just this field.
    view = (View) finder.findRequiredView(source, R.id.tv_title_titletext, "field 'mTvTitleTitletext'");
    // castView fails when the found view is not the declared type, so the tv_title_titletext
    // element must be a TextView or a subclass of it.
    target.mTvTitleTitletext = (TextView) finder.castView(view, R.id.tv_title_titletext, "field 'mTvTitleTitletext'");
    view = (View) finder.findRequiredView(source, R.id.textview_title_left, "field 'mTextviewTitleLeft'");
    target.mTextviewTitleLeft = (TextView) finder.castView(view, R.id.textview_title_left, "field 'mTextviewTitleLeft'");
    view = (View) finder.findRequiredView(source, R.id.iv_title_back, "field 'mIvTitleBack'");
    target.mIvTitleBack = (ImageView) finder.castView(view, R.id.iv_title_back, "field 'mIvTitleBack'");
    view = (View) finder.findRequiredView(source, R.id.textview_title_right, "field 'mTextviewTitleRight'");
    target.mTextviewTitleRight = (TextView) finder.castView(view, R.id.textview_title_right, "field 'mTextviewTitleRight'");
    view = (View) finder.findRequiredView(source, R.id.iv_title_search, "field 'mIvTitleSearch'");
    target.mIvTitleSearch = (ImageView) finder.castView(view, R.id.iv_title_search, "field 'mIvTitleSearch'");
    view = (View) finder.findRequiredView(source, R.id.iv_title_more, "field 'mIvTitleMore'");
    target.mIvTitleMore = (ImageView) finder.castView(view, R.id.iv_title_more, "field 'mIvTitleMore'");
    view = (View) finder.findRequiredView(source, R.id.ed_title_bar_serach, "field 'mEdTitleBarSerach'");
    target.mEdTitleBarSerach = (EditText) finder.castView(view, R.id.ed_title_bar_serach, "field 'mEdTitleBarSerach'");
    view = (View) finder.findRequiredView(source, R.id.ed_title_bar_serached, "field 'mEdTitleBarSerached'");
    // The layout must declare this id with the SerachEditText class; a plain EditText would fail
    // the cast even though the previous field uses EditText.
    target.mEdTitleBarSerached = (SerachEditText) finder.castView(view, R.id.ed_title_bar_serached, "field 'mEdTitleBarSerached'");
    // The description names both the field and the method because this view also receives a
    // listener below. It only feeds the error text if the lookup fails.
    view = (View) finder.findRequiredView(source, R.id.img_title_left, "field 'mImgTitleLeft' and method 'onClick'");
    target.mImgTitleLeft = (ImageView) finder.castView(view, R.id.img_title_left, "field 'mImgTitleLeft'");
    // ButterKnife's DebouncingOnClickListener keeps one enabled flag shared by all its instances
    // and re-enables it on the next main-loop pass. A second tap on any listener-bound view in
    // that window is dropped, so buy-now and add-cart, which both toggle the sheet, cannot fire
    // twice in the same frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener forwards to the single onClick, which switches on the view id. A new
        // clickable id needs both a listener here and a case there, or the tap does nothing.
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.img_title_right, "field 'mImgTitleRight' and method 'onClick'");
    target.mImgTitleRight = (ImageView) finder.castView(view, R.id.img_title_right, "field 'mImgTitleRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_title_right, "field 'mTvTitleRight'");
    target.mTvTitleRight = (TextView) finder.castView(view, R.id.tv_title_right, "field 'mTvTitleRight'");
    view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
    target.mTvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'mTvTitle'");
    // SwitcherText is a custom view; the element with this id must use that class for the cast to
    // succeed.
    view = (View) finder.findRequiredView(source, R.id.sw_category_hot_album, "field 'mSwCategoryHotAlbum'");
    target.mSwCategoryHotAlbum = (SwitcherText) finder.castView(view, R.id.sw_category_hot_album, "field 'mSwCategoryHotAlbum'");
    view = (View) finder.findRequiredView(source, R.id.rl_for_common_title, "field 'mRlForCommonTitle'");
    target.mRlForCommonTitle = (RelativeLayout) finder.castView(view, R.id.rl_for_common_title, "field 'mRlForCommonTitle'");
    view = (View) finder.findRequiredView(source, R.id.rl_detail_container, "field 'mRlDetailContainer'");
    target.mRlDetailContainer = (RelativeLayout) finder.castView(view, R.id.rl_detail_container, "field 'mRlDetailContainer'");
    view = (View) finder.findRequiredView(source, R.id.img_detail_store, "field 'mImgDetailStore'");
    target.mImgDetailStore = (ImageView) finder.castView(view, R.id.img_detail_store, "field 'mImgDetailStore'");
    view = (View) finder.findRequiredView(source, R.id.tv_store_name, "field 'mTvStoreName'");
    target.mTvStoreName = (TextView) finder.castView(view, R.id.tv_store_name, "field 'mTvStoreName'");
    view = (View) finder.findRequiredView(source, R.id.tv_store_location, "field 'mTvStoreLocation'");
    target.mTvStoreLocation = (TextView) finder.castView(view, R.id.tv_store_location, "field 'mTvStoreLocation'");
    view = (View) finder.findRequiredView(source, R.id.img_allow_right, "field 'mImgAllowRight'");
    target.mImgAllowRight = (ImageView) finder.castView(view, R.id.img_allow_right, "field 'mImgAllowRight'");
    view = (View) finder.findRequiredView(source, R.id.tv_go_shopping, "field 'mTvGoShopping'");
    target.mTvGoShopping = (TextView) finder.castView(view, R.id.tv_go_shopping, "field 'mTvGoShopping'");
    // The store row is a RelativeLayout that receives clicks. onClick routes its id to goShopping.
    view = (View) finder.findRequiredView(source, R.id.rl_store_root, "field 'mRlStoreRoot' and method 'onClick'");
    target.mRlStoreRoot = (RelativeLayout) finder.castView(view, R.id.rl_store_root, "field 'mRlStoreRoot'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.img_korea_banner, "field 'mImgKoreaBanner'");
    target.mImgKoreaBanner = (ImageView) finder.castView(view, R.id.img_korea_banner, "field 'mImgKoreaBanner'");
    view = (View) finder.findRequiredView(source, R.id.tv_price_won_sales, "field 'mTvPriceWonSales'");
    target.mTvPriceWonSales = (TextView) finder.castView(view, R.id.tv_price_won_sales, "field 'mTvPriceWonSales'");
    view = (View) finder.findRequiredView(source, R.id.tv_price_won, "field 'mTvPriceWon'");
    target.mTvPriceWon = (TextView) finder.castView(view, R.id.tv_price_won, "field 'mTvPriceWon'");
    view = (View) finder.findRequiredView(source, R.id.tv_equal, "field 'mTvEqual'");
    target.mTvEqual = (TextView) finder.castView(view, R.id.tv_equal, "field 'mTvEqual'");
    view = (View) finder.findRequiredView(source, R.id.tv_item_price, "field 'mTvItemPrice'");
    target.mTvItemPrice = (TextView) finder.castView(view, R.id.tv_item_price, "field 'mTvItemPrice'");
    view = (View) finder.findRequiredView(source, R.id.img_item_tag, "field 'mImgItemTag'");
    target.mImgItemTag = (ImageView) finder.castView(view, R.id.img_item_tag, "field 'mImgItemTag'");
    // The crowd button is bound as a TextView; only its click and its visibility are used, so any
    // TextView subclass in the layout would pass.
    view = (View) finder.findRequiredView(source, R.id.btn_crowd, "field 'mBtnCrowd' and method 'onClick'");
    target.mBtnCrowd = (TextView) finder.castView(view, R.id.btn_crowd, "field 'mBtnCrowd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Buy-now shares the onClick path with add-cart; both ids end in switchBottomState.
    view = (View) finder.findRequiredView(source, R.id.btn_buy_now, "field 'mBtnBuyNow' and method 'onClick'");
    target.mBtnBuyNow = (TextView) finder.castView(view, R.id.btn_buy_now, "field 'mBtnBuyNow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.fl_center, "field 'mFlCenter'");
    target.mFlCenter = (FrameLayout) finder.castView(view, R.id.fl_center, "field 'mFlCenter'");
    view = (View) finder.findRequiredView(source, R.id.sc_item_content, "field 'mScItemContent'");
    target.mScItemContent = (ScrollView) finder.castView(view, R.id.sc_item_content, "field 'mScItemContent'");
    view = (View) finder.findRequiredView(source, R.id.btn_add_album, "field 'mBtnAddAlbum' and method 'onClick'");
    target.mBtnAddAlbum = (TextView) finder.castView(view, R.id.btn_add_album, "field 'mBtnAddAlbum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_like_item, "field 'mBtnLikeItem' and method 'onClick'");
    // LikeButton is a custom view whose switchState the activity calls; the layout element must be
    // that class.
    target.mBtnLikeItem = (LikeButton) finder.castView(view, R.id.btn_like_item, "field 'mBtnLikeItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.img_add_cart, "field 'mImgAddCart' and method 'onClick'");
    // The cast is to RelativeLayout, so the layout element carrying img_add_cart must be a
    // RelativeLayout, not an ImageView.
    target.mImgAddCart = (RelativeLayout) finder.castView(view, R.id.img_add_cart, "field 'mImgAddCart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.img_crowd, "field 'mImgCrowd' and method 'onClick'");
    // img_crowd is likewise cast to RelativeLayout, and its click leads to initCrowd after a login
    // check.
    target.mImgCrowd = (RelativeLayout) finder.castView(view, R.id.img_crowd, "field 'mImgCrowd'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_other, "field 'mLlOther'");
    // ll_other is cast to RelativeLayout even though the field and id start with ll. onCreate adds
    // its own listener to it to close the open sheet.
    target.mLlOther = (RelativeLayout) finder.castView(view, R.id.ll_other, "field 'mLlOther'");
    view = (View) finder.findRequiredView(source, R.id.tv_item_name, "field 'mTvItemName'");
    target.mTvItemName = (TextView) finder.castView(view, R.id.tv_item_name, "field 'mTvItemName'");
    view = (View) finder.findRequiredView(source, R.id.tv_item_price2_final, "field 'mTvItemPrice2Final'");
    target.mTvItemPrice2Final = (TextView) finder.castView(view, R.id.tv_item_price2_final, "field 'mTvItemPrice2Final'");
    view = (View) finder.findRequiredView(source, R.id.tv_item_price2, "field 'mTvItemPrice2'");
    target.mTvItemPrice2 = (TextView) finder.castView(view, R.id.tv_item_price2, "field 'mTvItemPrice2'");
    view = (View) finder.findRequiredView(source, R.id.tv_rate_won, "field 'mTvRateWon'");
    target.mTvRateWon = (TextView) finder.castView(view, R.id.tv_rate_won, "field 'mTvRateWon'");
    view = (View) finder.findRequiredView(source, R.id.tv_rate_rmb, "field 'mTvRateRmb'");
    target.mTvRateRmb = (TextView) finder.castView(view, R.id.tv_rate_rmb, "field 'mTvRateRmb'");
    view = (View) finder.findRequiredView(source, R.id.ll_tv_container, "field 'mLlTvContainer'");
    target.mLlTvContainer = (LinearLayout) finder.castView(view, R.id.ll_tv_container, "field 'mLlTvContainer'");
    view = (View) finder.findRequiredView(source, R.id.ll_vip_container, "field 'mLlVipContainer'");
    target.mLlVipContainer = (LinearLayout) finder.castView(view, R.id.ll_vip_container, "field 'mLlVipContainer'");
    // The note field is bound here so that initEvent, which runs after bind, can attach its length
    // watcher.
    view = (View) finder.findRequiredView(source, R.id.et_order_message, "field 'mEtOrderMessage'");
    target.mEtOrderMessage = (EditText) finder.castView(view, R.id.et_order_message, "field 'mEtOrderMessage'");
    view = (View) finder.findRequiredView(source, R.id.tv_number_count, "field 'mTvNumberCount'");
    target.mTvNumberCount = (TextView) finder.castView(view, R.id.tv_number_count, "field 'mTvNumberCount'");
    view = (View) finder.findRequiredView(source, R.id.tv_warehose_name, "field 'mTvWarehoseName'");
    target.mTvWarehoseName = (TextView) finder.castView(view, R.id.tv_warehose_name, "field 'mTvWarehoseName'");
    view = (View) finder.findRequiredView(source, R.id.tv_warehose_des, "field 'mTvWarehoseDes'");
    target.mTvWarehoseDes = (TextView) finder.castView(view, R.id.tv_warehose_des, "field 'mTvWarehoseDes'");
    // This text view opens the web detail page through onClick and start2ProductDetail.
    view = (View) finder.findRequiredView(source, R.id.tv_product_detail, "field 'mTvProductDetail' and method 'onClick'");
    target.mTvProductDetail = (TextView) finder.castView(view, R.id.tv_product_detail, "field 'mTvProductDetail'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.nu_count, "field 'mNuCount'");
    // MyNumberCounter is the quantity picker that PURCHASEDETAIL initialises and that addCart
    // reads.
    target.mNuCount = (MyNumberCounter) finder.castView(view, R.id.nu_count, "field 'mNuCount'");
    view = (View) finder.findRequiredView(source, R.id.btn_add_cart, "field 'mBtnAddCart' and method 'onClick'");
    target.mBtnAddCart = (TextView) finder.castView(view, R.id.btn_add_cart, "field 'mBtnAddCart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // ll_comfirm_info is the sheet whose height startAnima changes; its layout params must be
    // FrameLayout.LayoutParams.
    view = (View) finder.findRequiredView(source, R.id.ll_comfirm_info, "field 'mLlComfirmInfo'");
    target.mLlComfirmInfo = (LinearLayout) finder.castView(view, R.id.ll_comfirm_info, "field 'mLlComfirmInfo'");
    view = (View) finder.findRequiredView(source, R.id.img_share, "field 'mImgShare' and method 'onClick'");
    target.mImgShare = (ImageView) finder.castView(view, R.id.img_share, "field 'mImgShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_red_point, "field 'mTvRedPoint'");
    target.mTvRedPoint = (TextView) finder.castView(view, R.id.tv_red_point, "field 'mTvRedPoint'");
    // The cart entry opens the cart screen; the red point text bound just above shows its count.
    view = (View) finder.findRequiredView(source, R.id.rl_cart, "field 'mRlCart' and method 'onClick'");
    target.mRlCart = (RelativeLayout) finder.castView(view, R.id.rl_cart, "field 'mRlCart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.iv_title_filter, "field 'mIvTitleFilter'");
    target.mIvTitleFilter = (ImageView) finder.castView(view, R.id.iv_title_filter, "field 'mIvTitleFilter'");
    view = (View) finder.findRequiredView(source, R.id.item_price_des, "field 'mItemPriceDes'");
    target.mItemPriceDes = (TextView) finder.castView(view, R.id.item_price_des, "field 'mItemPriceDes'");
    view = (View) finder.findRequiredView(source, R.id.tv_rate_words, "field 'mTvRateWords'");
    target.mTvRateWords = (TextView) finder.castView(view, R.id.tv_rate_words, "field 'mTvRateWords'");
    // mllExtends is the field name the activity uses, lower-case l included, so the name must
    // match exactly.
    view = (View) finder.findRequiredView(source, R.id.ll_extends, "field 'mllExtends'");
    target.mllExtends = (LinearLayout) finder.castView(view, R.id.ll_extends, "field 'mllExtends'");
  }

  /**
   * Only clears the field references. The listeners set in bind stay attached to the views, and
   * any activity code that reads a bound field after this call receives null.
   */
  @Override
  public void unbind(T target) {
    target.mTvTitleTitletext = null;
    target.mTextviewTitleLeft = null;
    target.mIvTitleBack = null;
    target.mTextviewTitleRight = null;
    target.mIvTitleSearch = null;
    target.mIvTitleMore = null;
    target.mEdTitleBarSerach = null;
    target.mEdTitleBarSerached = null;
    target.mImgTitleLeft = null;
    target.mImgTitleRight = null;
    target.mTvTitleRight = null;
    target.mTvTitle = null;
    target.mSwCategoryHotAlbum = null;
    target.mRlForCommonTitle = null;
    target.mRlDetailContainer = null;
    target.mImgDetailStore = null;
    target.mTvStoreName = null;
    target.mTvStoreLocation = null;
    target.mImgAllowRight = null;
    target.mTvGoShopping = null;
    target.mRlStoreRoot = null;
    target.mImgKoreaBanner = null;
    target.mTvPriceWonSales = null;
    target.mTvPriceWon = null;
    target.mTvEqual = null;
    target.mTvItemPrice = null;
    target.mImgItemTag = null;
    target.mBtnCrowd = null;
    target.mBtnBuyNow = null;
    target.mFlCenter = null;
    target.mScItemContent = null;
    target.mBtnAddAlbum = null;
    target.mBtnLikeItem = null;
    target.mImgAddCart = null;
    target.mImgCrowd = null;
    target.mLlOther =null;
    target.mTvItemName = null;
    target.mTvItemPrice2Final = null;
    target.mTvItemPrice2 = null;
    target.mTvRateWon = null;
    target.mTvRateRmb = null;
    target.mLlTvContainer = null;
    target.mLlVipContainer = null;
    target.mEtOrderMessage = null;
    target.mTvNumberCount = null;
    target.mTvWarehoseName = null;
    target.mTvWarehoseDes = null;
    target.mTvProductDetail = null;
    target.mNuCount = null;
    target.mBtnAddCart = null;
    target.mLlComfirmInfo = null;
    target.mImgShare = null;
    target.mTvRedPoint = null;
    target.mRlCart = null;
    target.mIvTitleFilter = null;
    target.mItemPriceDes = null;
    target.mTvRateWords = null;
    target.mllExtends = null;
  }
}
