/*
 * Shows one purchasable item: its prices in won or a local currency with a converted price, the
 * seller's store, offer and member-group discounts, a warehouse note, and a purchase sheet with
 * quantity, option pickers and an order note. Network callbacks only store response objects in
 * fields and post messages. mHandler's handleMessage then reads those fields to fill the views, so
 * the fields must be set before the matching message is sent. The purchase sheet is
 * mLlComfirmInfo, whose height startAnima animates between zero and the screen height. mSheetOpen
 * and mIsOperaing keep its open and close steps apart. The buttons then lead to the cart,
 * group-buy (crowd), like, share, album and store screens.
 */
package com.belromex.app.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.CartCommodityBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.model.ShopCartManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.controller.holderView.ProductDetailCommentHolder;
import com.belromex.app.ui.controller.holderView.ProductDetailHead;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.AlbumListDialog;
import com.belromex.app.ui.view.LikeButton;
import com.belromex.app.ui.view.MyNumberCounter;
import com.belromex.app.ui.view.ProductExtendView;
import com.belromex.app.ui.view.SerachEditText;
import com.belromex.app.ui.view.SwitcherText;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.CommonUtils;
import com.belromex.app.utils.SPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsComment;
import cynonor.CsCrowd;
import cynonor.CsItem;
import cynonor.CsMerchant;

/**
 * Shows one item's detail page. Loading runs in two passes. getItemBase(1) fetches the basic
 * detail, and on success initData binds the views and calls getItemBase(0). The second pass posts
 * SHOW_BASE and chains the merchant and purchase-detail requests, whose results reach the UI
 * through mHandler messages MERCHANT and PURCHASEDETAIL.
 */
public class ProductDetailActivity extends BaseActivity {

    /**
     * What codes mHandler receives. Only MERCHANT, PURCHASEDETAIL
     * and SHOW_BASE are handled in handleMessage.
     */
    public static final int ITEM = 2;
    public static final int LIKERS = 3;
    public static final int SHOW_COMMENT = 4;
    public static final int COMMENT_SUCESS = 5;
    public static final int ITEM_ALBUM = 6;
    public static final int PURCHASEDETAIL = 7;
    public static final int MERCHANT = 1;
    /**
     * Private because only getItemBase posts it, after the second basic-detail response has filled
     * mItemImagesList and mVideoUrl.
     */
    private static final int SHOW_BASE = 8;

    /**
     * Intent extra keys. ITEM_BEAN is both the key of the bundle extra and the key of the
     * serialized ItemBean inside it. ITEM_ID carries a long item id, and IS_ADD_CART and IS_CROWD
     * are booleans read in initData.
     */
    public static String ITEM_BEAN = "item_Bean";
    public static String ITEM_ID = "item_ID";
    public static String ITEM_NAME = "item_name";
    public static String IS_ADD_CART = "is_add_cart";
    public static String IS_CROWD = "is_crowd";
    public static String TAG = "productdeailsactivity";

    /**
     * Each id here must match the binder's lookups, and the field type must match its cast, or
     * bind fails at runtime.
     */
    @Bind(R.id.tv_title_titletext)
    TextView mTvTitleTitletext;
    @Bind(R.id.textview_title_left)
    TextView mTextviewTitleLeft;
    @Bind(R.id.iv_title_back)
    ImageView mIvTitleBack;
    @Bind(R.id.textview_title_right)
    TextView mTextviewTitleRight;
    @Bind(R.id.iv_title_search)
    ImageView mIvTitleSearch;
    @Bind(R.id.iv_title_more)
    ImageView mIvTitleMore;
    @Bind(R.id.ed_title_bar_serach)
    EditText mEdTitleBarSerach;
    @Bind(R.id.ed_title_bar_serached)
    SerachEditText mEdTitleBarSerached;
    @Bind(R.id.img_title_left)
    ImageView mImgTitleLeft;
    @Bind(R.id.img_title_right)
    ImageView mImgTitleRight;
    @Bind(R.id.tv_title_right)
    TextView mTvTitleRight;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.sw_category_hot_album)
    SwitcherText mSwCategoryHotAlbum;
    @Bind(R.id.rl_for_common_title)
    RelativeLayout mRlForCommonTitle;
    @Bind(R.id.rl_detail_container)
    RelativeLayout mRlDetailContainer;
    @Bind(R.id.img_detail_store)
    ImageView mImgDetailStore;
    @Bind(R.id.tv_store_name)
    TextView mTvStoreName;
    @Bind(R.id.tv_store_location)
    TextView mTvStoreLocation;
    @Bind(R.id.img_allow_right)
    ImageView mImgAllowRight;
    @Bind(R.id.tv_go_shopping)
    TextView mTvGoShopping;
    @Bind(R.id.rl_store_root)
    RelativeLayout mRlStoreRoot;
    @Bind(R.id.img_korea_banner)
    ImageView mImgKoreaBanner;
    @Bind(R.id.tv_price_won_sales)
    TextView mTvPriceWonSales;
    @Bind(R.id.tv_price_won)
    TextView mTvPriceWon;
    @Bind(R.id.tv_equal)
    TextView mTvEqual;
    @Bind(R.id.tv_item_price)
    TextView mTvItemPrice;
    @Bind(R.id.img_item_tag)
    ImageView mImgItemTag;
    @Bind(R.id.btn_crowd)
    TextView mBtnCrowd;
    @Bind(R.id.btn_buy_now)
    TextView mBtnBuyNow;
    @Bind(R.id.fl_center)
    FrameLayout mFlCenter;
    @Bind(R.id.sc_item_content)
    ScrollView mScItemContent;
    @Bind(R.id.btn_add_album)
    TextView mBtnAddAlbum;
    @Bind(R.id.btn_like_item)
    LikeButton mBtnLikeItem;
    @Bind(R.id.img_add_cart)
    RelativeLayout mImgAddCart;
    @Bind(R.id.img_crowd)
    RelativeLayout mImgCrowd;
    @Bind(R.id.ll_other)
    RelativeLayout mLlOther;
    @Bind(R.id.tv_item_name)
    TextView mTvItemName;
    @Bind(R.id.tv_item_price2_final)
    TextView mTvItemPrice2Final;
    @Bind(R.id.tv_item_price2)
    TextView mTvItemPrice2;
    @Bind(R.id.tv_rate_won)
    TextView mTvRateWon;
    @Bind(R.id.tv_rate_rmb)
    TextView mTvRateRmb;
    @Bind(R.id.ll_tv_container)
    LinearLayout mLlTvContainer;
    @Bind(R.id.ll_vip_container)
    LinearLayout mLlVipContainer;
    @Bind(R.id.et_order_message)
    EditText mEtOrderMessage;
    @Bind(R.id.tv_number_count)
    TextView mTvNumberCount;
    @Bind(R.id.tv_warehose_name)
    TextView mTvWarehoseName;
    @Bind(R.id.tv_warehose_des)
    TextView mTvWarehoseDes;
    @Bind(R.id.tv_product_detail)
    TextView mTvProductDetail;
    @Bind(R.id.nu_count)
    MyNumberCounter mNuCount;
    @Bind(R.id.btn_add_cart)
    TextView mBtnAddCart;
    @Bind(R.id.ll_comfirm_info)
    LinearLayout mLlComfirmInfo;
    @Bind(R.id.img_share)
    ImageView mImgShare;
    @Bind(R.id.tv_red_point)
    TextView mTvRedPoint;
    @Bind(R.id.rl_cart)
    RelativeLayout mRlCart;
    @Bind(R.id.iv_title_filter)
    ImageView mIvTitleFilter;
    @Bind(R.id.item_price_des)
    TextView mItemPriceDes;
    @Bind(R.id.tv_rate_words)
    TextView mTvRateWords;
    @Bind(R.id.ll_extends)
    LinearLayout mllExtends;

    /**
     * SharedPreferences key for the one-time share guide. It reads as true until the overlay is
     * tapped, which stores false.
     */
    private static final String DETAIL_SHOW_TIPS = "detail_show_tips";

    private FrameLayout mRootView;
    private TitleBarView mTitleBarView;
    private ProductDetailHead mDetailHead;
    private ProductDetailCommentHolder mCommentHolder;
    private PopupWindow mPopupWindow;

    private DisplayImageOptions mImageOptions;
    /**
     * Either deserialized from the intent or built from the first basic-detail response. Later
     * responses update this same object, and almost every handler branch reads it.
     */
    private ItemBean mItem;
    private AlbumBean mItemAlbum;
    /**
     * Item id sent in every request. It comes from the ItemBean or the ITEM_ID extra, and is 0
     * when neither is present.
     */
    private long mItemID;
    private long mAlbumTime;

    /**
     * Converted price text from initFromItem. The discount code replaces what it shows but never
     * this field.
     */
    private String mDefaultPrice;
    private String mPrice_won;

    private int mCurrentColor;
    private int mCurrentSize;

    private List<CsComment.Comment> mCommentsList;
    private CsBase.ItemPlace mItemPlace;
    private CsBase.ItemOffer mItemOffer;
    private CsBase.Merchant mPlaceMerchant;
    private CsBase.Merchant mLinksMerchant;
    private List<CsBase.UserInfo> mCommentUserList;
    private List<CsItem.Liker> mLikersList;
    /**
     * mItemLink and mItemPlace come from the second basic response. getMerchantByLinkID,
     * getMerchantByPlaceID, the MERCHANT case and goShopping all read them.
     */
    private CsBase.ItemLink mItemLink;
    private List<CsBase.ItemImage> mItemImagesList;
    private String mVideoUrl;


    /**
     * Set while an initiate-crowd request is in flight, so repeated taps send only one request.
     */
    private boolean initCrowing;
    private List<CsBase.ItemOfferGroup> mItemOfferGroupsList;
    /**
     * From the IS_CROWD extra; when true, SHOW_BASE starts the crowd flow without a tap.
     */
    private boolean isCrowdNow;
    private CsBase.Warehouse mWarehouse;
    private List<CsBase.ItemExtend> mItemExtendsList;
    private CsBase.ItemProduct mItemProduct;
    private CsBase.Seller mSeller;
    private List<CsBase.ItemExtendOption> mOptions;
    private CsBase.ItemExtend mColorItemExtend;
    private ArrayList<CsBase.ItemExtendAttr> mItemExtendAttrs;
    /**
     * mAutoOpenSheet holds the IS_ADD_CART extra, which asks for the sheet to open automatically.
     * mSheetOpen is the sheet's current open state.
     */
    private boolean mAutoOpenSheet;
    /**
     * mIsOperaing is true while a sheet animation runs; switchBottomState ignores calls until
     * onAnimationEnd or onAnimationCancel clears it.
     */
    public boolean mSheetOpen;
    private int mIconPadding;
    /**
     * Vertical spacing in px for the generated offer lines, set in initData to 8dp. PURCHASEDETAIL
     * pads each line top by half of it.
     */
    private int mMargin;
    private CsBase.ItemProduct mItemProduct1;
    /**
     * Note length limit shown in the counter text. afterTextChanged uses a literal 200, so the two
     * must be changed together.
     */
    private int mWordsCount = 200;
    private boolean mIsOperaing = false;
    /**
     * A Handler built with no Looper attaches to the thread that constructs the activity, so these
     * cases update views on the main thread no matter where the network callbacks run.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MERCHANT:
                    // A positive place id marks a physical store; otherwise the store row shows
                    // the website from mItemLink. The location line is made visible only when a
                    // market name is present, and the website name falls back to its URL.
                    if (mItemPlace.getPlaceId() > 0) {
                        if (mItemPlace.getPlaceMarket() != null) {
                            mTvStoreLocation.setVisibility(View.VISIBLE);
                            mTvStoreLocation.setText(mItemPlace.getPlaceMarket());
                        }

                        mTvStoreName.setText(mItemPlace.getPlaceName());
                    } else {
                        if (mItemLink.getWebsiteMarket() != null) {
                            mTvStoreLocation.setVisibility(View.VISIBLE);
                            mTvStoreLocation.setText(mItemLink.getWebsiteMarket());
                        }
                        String s = mItemLink.getWebsiteName() != null ? mItemLink.getWebsiteName() : mItemLink.getWebsiteUrl();
                        mTvStoreName.setText(s);
                    }

                    break;
                case PURCHASEDETAIL:
                    // The counter starts at the product's min to max range and is then narrowed by
                    // stock. With min 1, max 10 and stock 4 it becomes 1 to 4. With stock 0 it
                    // becomes 0 to 0 and add-cart is disabled. Stock equal to max leaves 1 to 10
                    // unchanged.
                    mNuCount.init(mItemProduct.getMinQty(), mItemProduct.getMaxQty());

                    if (mItemOffer.getQty() >= mItemProduct.getMinQty() && mItemOffer.getQty() < mItemProduct.getMaxQty()) {

                        mNuCount.init(mItemProduct.getMinQty(), (int) mItemOffer.getQty());
                    }
                    if (mItemOffer.getQty() < mItemProduct.getMinQty()) {
                        mBtnAddCart.setEnabled(false);
                        mNuCount.init((int) mItemOffer.getQty(), (int) mItemOffer.getQty());
                    }

                    // Only the first offer group is checked for a rate; the later groups do not
                    // affect the tag.
                    boolean hasRate = false;
                    if (mItemOfferGroupsList.size() > 0) {
                        hasRate = mItemOfferGroupsList.get(0).hasRate();
                    }
                    // A type-1 offer with a rate on the offer or its first group shows tag2, any
                    // other offer shows tag1. IsCrowdBuy may then replace either with tag3 when
                    // the item can be neither bought nor crowd-bought.
                    if (mItemOffer.getOfferType() == 1 && (mItemOffer.getRate() != 0 || hasRate)) {

                        mImgItemTag.setImageDrawable(getResources().getDrawable(R.mipmap.tag2));
                    } else {
                        mImgItemTag.setImageDrawable(getResources().getDrawable(R.mipmap.tag1));
                    }
                    IsCrowdBuy();

                    if (mItemExtendsList != null && mItemExtendsList.size() > 0){
                        // The views are cleared before rebuilding so a repeated PURCHASEDETAIL
                        // does not duplicate the pickers. addCart casts every child back to
                        // ProductExtendView, so only that type may be added here.
                        mllExtends.removeAllViews();
                        for (int i = 0; i < mItemExtendsList.size(); i++) {
                            CsBase.ItemExtend itemExtend = mItemExtendsList.get(i);
                            ProductExtendView extendView = new ProductExtendView(ProductDetailActivity.this);
                            extendView.showOption(itemExtend);
                            mllExtends.addView(extendView);
                        }

                    }


                    if (mItemOffer != null) {
                        // setTextSize with a plain float uses sp units, so every generated line is
                        // 12sp.
                        int textSize = 12;

                        // Hides the local-currency price first; a discount branch below shows it
                        // again as a struck-through old price.
                        hidePrice();
                        if (mItemOffer.getOfferType() == 2) {

                            // For offer type 2 a service charge is shown instead of a discount. It
                            // is the converted price times the first group's rate, or the offer
                            // rate if there are no groups. For example, price 10000, exchange rate
                            // 170 and rate 0.05 give 10000 / 170 * 0.05 ≈ 2.94.
                            float serviceFee = mItem.getDefaultPrice() / mItem.getExchangeRate() * (mItemOfferGroupsList.size() > 0 ?
                                    mItemOfferGroupsList.get(0).getRate() : mItemOffer.getRate());

                            TextView name = new TextView(ProductDetailActivity.this);
                            name.setText(getResources().getString(R.string.String_service_charge));
                            TextView sprice = new TextView(ProductDetailActivity.this);
                            sprice.setText(String.format(getResources().getString(R.string.String_price), serviceFee));
                            name.setTextSize(textSize);
                            name.setTextColor(Color.BLACK);
                            sprice.setTextColor(Color.BLACK);
                            sprice.setTextSize(textSize);

                            mLlTvContainer.addView(name);
                            mLlTvContainer.addView(sprice);

                            String nickname = mSeller.getNickname();
                            // The seller's percentage is truncated to a whole number: a rate of
                            // 0.057 shows 5. The bold span covers the first occurrence of the
                            // nickname in the formatted text.
                            String sellerDes = String.format(getResources().getString(R.string.String_service_seller), nickname, (int) (mItemOffer.getRate() * 100));
                            TextView tvSeller = new TextView(ProductDetailActivity.this);
                            SpannableString sSSeller = new SpannableString(sellerDes);
                            sSSeller.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                    sellerDes.indexOf(nickname), sellerDes.indexOf(nickname) + nickname.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvSeller.setText(sSSeller);
                            tvSeller.setTextSize(textSize);

                            tvSeller.setPadding(0, mMargin / 2, 0, 0);
                            mLlVipContainer.addView(tvSeller);

                            CsBase.UserInfo userInfo = AccountManager.getInstance().userInfo;
                            // The member-group line needs both an offer group and a logged-in
                            // user. It shows the group name, the group's quantity and its rate as
                            // a percentage through formatFloat, with bold spans on the count and
                            // from the rate to the end.
                            if (mItemOfferGroupsList.size() > 0 && userInfo != null) {
                                String sMenberGroup = userInfo.getMemberGroupName();
                                CsBase.ItemOfferGroup group = mItemOfferGroupsList.get(0);
                                int count = group.getQty();
                                float rate = group.getRate();
                                rate *= 100;
                                TextView viptextView = new TextView(ProductDetailActivity.this);
                                String sVipRate = String.format(getResources().getString(R.string.String_vip_rate), sMenberGroup, count, formatFloat(rate));
                                SpannableString sSVipRate = new SpannableString(sVipRate);
                                int start = sVipRate.indexOf(count + "");
                                sSVipRate.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start + 1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                int start1 = sVipRate.indexOf(formatFloat(rate));
                                sSVipRate.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start1, sVipRate.length(),
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                viptextView.setText(sSVipRate);
                                viptextView.setTextSize(textSize);

                                viptextView.setPadding(0, mMargin / 2, 0, 0);
                                mLlVipContainer.addView(viptextView);

                                // Copying sSSeller keeps its bold span. The last two characters of
                                // the seller line are then struck through once a member-group line
                                // has been added below it.
                                SpannableString sStringSeller = new SpannableString(sSSeller);
                                sStringSeller.setSpan(new StrikethroughSpan(), sellerDes.length() - 2, sellerDes.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tvSeller.setText(sStringSeller);
                            }

                        } else {
                            TextView s = null;
                            // A non-zero offer rate is a discount on both prices. With price
                            // 10000, rate 0.1 and exchange rate 170, wPrice is 9000 won and rPrice
                            // ≈ 52.94. The promotion line is kept in s so the group loop can
                            // strike it through.
                            if (mItemOffer.getRate() != 0) {
                                float rPrice = mItem.getDefaultPrice() / mItem.getExchangeRate() * (1 - mItemOffer.getRate());
                                float wPrice = mItem.getDefaultPrice() * (1 - mItemOffer.getRate());
                                String currentPrice = CommonUtils.formatMoenyWidthCommaKrw((int) wPrice);
                                mTvPriceWonSales.setText(currentPrice);
                                showPrice();
                                // mTvPriceWon still holds the full price set by initFromItem; it
                                // is rewritten with a strikethrough over its whole length.
                                String sOldPrice = mTvPriceWon.getText() + "";
                                SpannableString oldPrice = new SpannableString(sOldPrice);
                                oldPrice.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mTvPriceWon.setText(oldPrice);

                                TextView name = new TextView(ProductDetailActivity.this);
                                name.setTextColor(Color.BLACK);
                                name.setText(getResources().getString(R.string.String_promotion));
                                String saletPrice = String.format(getResources().getString(R.string.String_promotion_rate), rPrice, (int) (mItemOffer.getRate() * 100));
                                s = new TextView(ProductDetailActivity.this);
                                s.setText(saletPrice);
                                name.setTextSize(textSize);
                                s.setTextSize(textSize);
                                s.setTextColor(getResources().getColor(R.color.gray_02));
                                mLlTvContainer.addView(name);
                                mLlTvContainer.addView(s);

                                String sNewPrice = String.format(getString(R.string.String_price), rPrice);
                                mTvItemPrice.setText(sNewPrice);

                                // mTvItemPrice2 keeps the full converted price struck through in
                                // gray, and mTvItemPrice2Final shows the discounted one.
                                mTvItemPrice2Final.setText(String.format(getResources().getString(R.string.String_price), rPrice));
                                mTvItemPrice2.setTextColor(getResources().getColor(R.color.black));
                                mTvItemPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                mTvItemPrice2.getPaint().setAntiAlias(true);
                                mTvItemPrice2Final.setTextColor(Color.BLACK);
                                mTvItemPrice2.setTextColor(getResources().getColor(R.color.tv_color_gray));
                            }
                            // The member group name stays empty when no user is logged in, so the
                            // line then formats with an empty name.
                            if (mItemOfferGroupsList.size() > 0) {
                                String sMenberGroup = "";
                                CsBase.UserInfo userInfo = AccountManager.getInstance().userInfo;
                                if (userInfo != null) {
                                    sMenberGroup = userInfo.getMemberGroupName();
                                }
                                // Each group adds its own line, but all of them write the same
                                // price views. The last group's price is therefore the one left in
                                // mTvItemPrice, mTvItemPrice2Final and mTvPriceWonSales.
                                for (CsBase.ItemOfferGroup offerGroup : mItemOfferGroupsList) {
                                    TextView textView = new TextView(ProductDetailActivity.this);
                                    // Same formula as the offer discount, using the group's rate:
                                    // rate 0.2 on 10000 won at 170 gives 8000 won and ≈ 47.06.
                                    float finalPrice = mItem.getDefaultPrice() / mItem.getExchangeRate() * (1 - offerGroup.getRate());
                                    float finalPriceWon = mItem.getDefaultPrice() * (1 - offerGroup.getRate());

                                    mTvItemPrice2Final.setText(String.format(getResources().getString(R.string.String_price), finalPrice));
                                    mTvItemPrice2.setTextColor(getResources().getColor(R.color.black));
                                    mTvItemPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    mTvItemPrice2.getPaint().setAntiAlias(true);
                                    mTvItemPrice2Final.setTextColor(Color.BLACK);
                                    mTvItemPrice2.setTextColor(getResources().getColor(R.color.tv_color_gray));
                                    mTvItemPrice.setText(String.format(getResources().getString(R.string.String_price), finalPrice));
                                    String salePrice = CommonUtils.formatMoenyWidthCommaKrw((int) finalPriceWon);
                                    mTvPriceWonSales.setText(salePrice);
                                    showPrice();
                                    String sOldPrice = mTvPriceWon.getText() + "";
                                    SpannableString oldPrice = new SpannableString(sOldPrice);
                                    oldPrice.setSpan(new StrikethroughSpan(), 0, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mTvPriceWon.setText(oldPrice);

                                    int vipRate = (int) (offerGroup.getRate() * 100);
                                    int qty = offerGroup.getQty();
                                    String vipString = String.format(getResources().getString(R.string.String_vip_promotion), sMenberGroup, qty, finalPrice, vipRate);
                                    SpannableString spannableString = new SpannableString(vipString);
                                    // The span runs from the quantity up to, but not including,
                                    // the 件 that follows it. For qty 3, "3件" has length 2, so
                                    // end_qty is start_qty + 1 and only "3" is bold.
                                    int start_qty = vipString.indexOf("" + qty + "件");
                                    int end_qty = vipString.indexOf("" + qty + "件") + ("" + qty + "件").length() - 1;
                                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start_qty, end_qty, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // The price is re-formatted with the same resource and
                                    // argument so it can be found inside vipString and made bold.
                                    String achor = getString(R.string.String_price, finalPrice);
                                    int endlength = vipString.indexOf(achor) + achor.length();
                                    int start = vipString.indexOf(achor);
                                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),start, endlength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Everything from the rate text to the end of the line is
                                    // bold; indexOf finds the rate's first occurrence.
                                    String achorRate = getString(R.string.String_number_oney, vipRate);
                                    spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), vipString.indexOf(achorRate), vipString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    textView.setText(spannableString);

                                    textView.setTextSize(textSize);

                                    textView.setPadding(0, mMargin / 2, 0, 0);
                                    mLlVipContainer.addView(textView);
                                    // When group pricing exists, the plain promotion line added
                                    // earlier is struck through and grayed.
                                    if (s != null) {
                                        s.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                        s.getPaint().setAntiAlias(true);
                                        s.setTextColor(getResources().getColor(R.color.tv_color_gray));
                                    }
                                }
                            }

                            TextView tvSeller1 = new TextView(ProductDetailActivity.this);
                            // For offer types other than 2, a seller line without a rate is always
                            // appended, with the nickname in bold.
                            String seller2 = String.format(getResources().getString(R.string.String_service_seller2), mSeller.getNickname());
                            SpannableString sString = new SpannableString(seller2);
                            String nickname = mSeller.getNickname();
                            sString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                                    seller2.indexOf(nickname), seller2.indexOf(nickname) + nickname.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tvSeller1.setText(sString);
                            tvSeller1.setTextSize(textSize);

                            tvSeller1.setPadding(0, mMargin / 2, 0, 0);
                            mLlVipContainer.addView(tvSeller1);
                        }

                        mTvWarehoseName.setText(mWarehouse.getName());
                        // Converts the paragraph markup into plain lines: "<p>A</p><p>B</p>"
                        // becomes "A\nB\n".
                        String hosedes = mWarehouse.getDesc().replace("<p>", "");
                        hosedes = hosedes.replace("</p>", "\n");
                        mTvWarehoseDes.setText(hosedes);
                    }

                    break;
                case SHOW_BASE:
                    // Fills the image header and video from the second basic response.
                    mDetailHead.initData(mItemImagesList);
                    mDetailHead.setVideoUrl(mVideoUrl);
                    // isCrowdNow is set in initData before the second request is sent, so it is
                    // already known here. The 800ms delay lets the page render before initCrowd
                    // may open another screen.
                    if (isCrowdNow){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initCrowd();
                            }
                        },800);
                    }
                    break;
            }
        }
    };

    /**
     * Called from PURCHASEDETAIL once the offer data has been handled. A buyable item opens the
     * sheet when it was requested, and a request on an unbuyable item only shows a toast that it
     * cannot be bought. The four branches then set which buttons show; mImgCrowd is only ever made
     * visible here, in the crowd-only case.
     */
    private void IsCrowdBuy() {
        if (isBuyNow()){
            autoOpenButtom();
        } else if(mAutoOpenSheet){
            Toast.makeText(this, "该商品已不能购买", Toast.LENGTH_SHORT).show();
        }

        if (isBuyNow() && isCrowd()){
            mBtnBuyNow.setVisibility(View.VISIBLE);
            mBtnCrowd.setVisibility(View.VISIBLE);
            mImgAddCart.setVisibility(View.VISIBLE);
        }else if (isBuyNow() && !isCrowd()){
            mBtnBuyNow.setVisibility(View.VISIBLE);
            mBtnCrowd.setVisibility(View.GONE);
            mImgAddCart.setVisibility(View.VISIBLE);
        }else if (!isBuyNow() && isCrowd()) {
            mBtnBuyNow.setVisibility(View.GONE);
            mBtnCrowd.setVisibility(View.VISIBLE);
            mImgCrowd.setVisibility(View.VISIBLE);
            mImgAddCart.setVisibility(View.GONE);
        }else if (!isBuyNow() && !isCrowd()){
            mBtnBuyNow.setVisibility(View.GONE);
            mBtnCrowd.setVisibility(View.GONE);
            mImgAddCart.setVisibility(View.GONE);
            mImgItemTag.setImageDrawable(getResources().getDrawable(R.mipmap.tag3));
        }


    }

    /**
     * Builds the root view and starts the first basic-detail request. With a bundle the existing
     * ItemBean is later updated from the response; without one mItem stays null until the response
     * creates it. Both paths call getItemBase(1), so initData always runs from the response and
     * not from here.
     */
    @Override
    public View setInitView() {
        mRootView = (FrameLayout) View.inflate(this, R.layout.activity_product_deails, null);

        mTitleBarView = new TitleBarView(mRootView);
        RelativeLayout title = mTitleBarView.getCommonTitle();
        ImageView imgTitleLeft = (ImageView) title.findViewById(R.id.img_title_left);
        ImageView imgTitleRight = (ImageView) title.findViewById(R.id.img_title_right);
        TextView titleText = (TextView) title.findViewById(R.id.tv_title);
        titleText.setText(getResources().getString(R.string.String_item_title));

        Intent intent = getIntent();

        Bundle bundleExtra = intent.getBundleExtra(ITEM_BEAN);
        if (bundleExtra == null){
            mItemID = intent.getLongExtra(ITEM_ID, 0);
            getItemBase(1);
        }else{
            mItem = (ItemBean) bundleExtra.getSerializable(ITEM_BEAN);
            mItemID = mItem.getItemid();
            getItemBase(1);
        }

        addTips();
        return mRootView;
    }

    /**
     * Adds the share guide over the whole window through the decor view. One tap removes it and
     * stores false, so it appears only until the first tap.
     */
    private void addTips() {
        final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        final View inflate = View.inflate(this, R.layout.share_guide, null);
        boolean show = (boolean) SPUtils.get(this, DETAIL_SHOW_TIPS, true);
        if (show) {
            decorView.addView(inflate);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SPUtils.put(ProductDetailActivity.this, DETAIL_SHOW_TIPS, false);

                    decorView.removeView(inflate);
                }
            });
        }
    }

    /**
     * Keeps the note at 200 characters. Pasting 250 characters makes afterTextChanged cut it to
     * 200 and move the cursor to the end. That setText fires the watcher once more with length
     * 200, which changes nothing, and the counter shows 0.
     */
    private void initEvent() {
        mEtOrderMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTvNumberCount.setText(String.format(getResources().getString(R.string.String_word_number), mWordsCount - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 200) {
                    mEtOrderMessage.setText(s.subSequence(0, 200));
                    mEtOrderMessage.setSelection(200);
                }
            }
        });

    }

    /**
     * Runs on the handler after the first basic response. It reads the extras, sets mMargin and
     * the image options, and fills the price views through initFromItem. Only then does it start
     * the second pass. mDetailHead and mCommentHolder must exist by now, which onCreate provides.
     * The cart badge is shown only for a non-zero count.
     */
    private void initData() {
        if (mItem != null) {
            mIconPadding = UIUtils.dip2px(this, 1);

            mAutoOpenSheet = getIntent().getBooleanExtra(IS_ADD_CART, false);
            isCrowdNow = getIntent().getBooleanExtra(IS_CROWD, false);

            mItemID = mItem.getItemid();

            mTvNumberCount.setText(String.format(getResources().getString(R.string.String_word_number), mWordsCount));
            mImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(100))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            mMargin = UIUtils.dip2px(this, 8);
            mDetailHead.setImageSize(mItem.getImageRatio());
            initFromItem();

            getItemBase(0);

            mCommentHolder.initData(mItem);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInstance().isUserLogin(ProductDetailActivity.this);
                }
            }, 1000);

            SysApplication application = (SysApplication) getApplication();
            int redCount = application.getQtyCount();
            if (redCount == 0) {
                mTvRedPoint.setVisibility(View.GONE);
            } else {
                mTvRedPoint.setVisibility(View.VISIBLE);
                mTvRedPoint.setText("" + redCount);
            }
        }
    }

    /**
     * Opens the sheet after 500ms, and only when IS_ADD_CART was set.
     */
    private void autoOpenButtom() {
        if (mAutoOpenSheet){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchBottomState();
                }
            }, 500);
        }
    }

    /**
     * Currency 8 is shown as won with commas. Any other currency hides the banner, the rate rows
     * and the sales price, and uses local formatting. The converted price is the default price
     * divided by the exchange rate: 17000 at rate 170 gives 100. The two rate lines show 1 / rate
     * and rate.
     */
    private void initFromItem() {
        mDefaultPrice = getString(R.string.String_price);
        mPrice_won = getString(R.string.String_krw);
        String price_to_rmb = getString(R.string.String_exchange_to_rmb);
        String price_to_won = getString(R.string.String_exchange_to_wom);

        mDefaultPrice = String.format(mDefaultPrice, mItem.getDefaultPrice() / mItem.getExchangeRate());
         if (mItem.getDefaultCurrency() == 8) {
            mPrice_won = CommonUtils.formatMoenyWidthCommaKrw((int) mItem.getDefaultPrice());
        } else {
             mImgKoreaBanner.setVisibility(View.GONE);
             mPrice_won = CommonUtils.formatMoenyWidthCommaLocal(mItem.getDefaultPrice(),this);
        }
        mTvItemPrice.setText(mDefaultPrice);
        mTvItemPrice2.setText(mDefaultPrice);
        mTvPriceWon.setText(mPrice_won);
        mTvItemName.setText(mItem.getTitle());
        mTvRateRmb.setText(String.format(price_to_rmb, 1 / mItem.getExchangeRate()));
        mTvRateWon.setText(String.format(price_to_won, mItem.getExchangeRate()));

        if (mItem.getDefaultCurrency() != 8) {
            mItemPriceDes.setText(getString(R.string.String_price_des_cn));
            mTvPriceWonSales.setVisibility(View.GONE);
            mTvRateWords.setVisibility(View.GONE);
            mTvRateRmb.setVisibility(View.GONE);
            mTvRateWon.setVisibility(View.GONE);


        }
        showItemIsLike();

    }

    /**
     * showPrice and hidePrice only change visibility for currencies other than 8; for currency 8
     * the old price stays visible at all times.
     */
    private void showPrice() {
        if (mItem.getDefaultCurrency() != 8) {
            mTvPriceWon.setVisibility(View.VISIBLE);
        }
    }

    private void hidePrice() {
        if (mItem.getDefaultCurrency() != 8) {
            mTvPriceWon.setVisibility(View.GONE);
        }
    }
    /**
     * Set when a like request starts and cleared by event 19 or 87, so a second tap before the
     * result sends no new request.
     */
    private boolean isLiking;

    /**
     * Shows the like count on the comment holder, if it exists yet, and the liked or unliked state
     * on the button, from mItem.
     */
    private void showItemIsLike() {
        if (mCommentHolder != null) {
            mCommentHolder.setLikeCount(mItem.getLikeCount());
        }

        if (mItem.hasIsLike()) {
            mBtnLikeItem.switchState(LikeButton.STATE_LIKED);
        } else {
            mBtnLikeItem.switchState(LikeButton.STATE_UNLIKED);
        }
    }

    /**
     * Stores the offer, warehouse, options, groups, seller and product, then sends PURCHASEDETAIL,
     * which reads them all. On failure it only logs, so the counter, offers and extend pickers
     * stay unfilled.
     */
    public void getItemPurchaseDetail() {
        CsItem.GetItemPurchaseDetailRequest.Builder builder = CsItem.GetItemPurchaseDetailRequest.newBuilder();
        builder.setItemId(mItemID);
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetItemPurchaseDetailResponse>() {
            @Override
            public void onSuccess(CsItem.GetItemPurchaseDetailResponse response) {
                mItemOffer = response.getItemOffer();
                mWarehouse = response.getWarehouse();
                mItemExtendsList = response.getItemExtendsList();
                mItemOfferGroupsList = response.getItemOfferGroupsList();
                mSeller = response.getSeller();
                mItemProduct =  response.getItemProduct();

                mHandler.sendEmptyMessage(PURCHASEDETAIL);
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d("product", errMsg);
            }
        });
    }

    /**
     * @param type 表示第几次去加载
     */
    public void getItemBase(final int type) {
        // Both passes send the same request. A positive type calls initData, which calls this
        // again with 0. Type 0 posts SHOW_BASE and starts the merchant and purchase requests, so
        // each page load makes two basic requests.
        CsItem.GetItemBasicDetailRequest.Builder builder = CsItem.GetItemBasicDetailRequest.newBuilder();
        builder.setItemId(mItemID);
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetItemBasicDetailResponse>() {
            @Override
            public void onSuccess(CsItem.GetItemBasicDetailResponse response) {
                mVideoUrl = response.getItem().getVideoUrl();
                mItemLink = response.getItemLink();
                mItemPlace = response.getItemPlace();
                mItemImagesList = response.getItemImagesList();
                if (mItem != null){
                    // The like flag and count are saved before the conversion and restored
                    // afterwards, so the like values already held in mItem are the ones kept after
                    // the update.
                    boolean is_like = mItem.is_like;
                    int likeCount = mItem.getLikeCount();
                    ClassUtil.convertItem2ItemBean(mItem, response.getItem());
                    mItem.is_like = is_like;
                    mItem.like_count = likeCount;
                }else {
                    mItem = ClassUtil.convertItem2ItemBean(response.getItem());
                }

                if (type > 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });

                } else {
                    mHandler.sendEmptyMessage(SHOW_BASE);
                    // getMerchantByLinkID reads mItemLink, set a few lines above, so it must run
                    // after this response has been stored.
                    getMerchantByLinkID();
                    getItemPurchaseDetail();
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                Log.d(TAG, errMsg);
            }
        });
    }

    /**
     * Both outcomes send MERCHANT and then query the place merchant. The header is therefore
     * always rendered, and the place request starts only after this one returns.
     */
    public void getMerchantByLinkID() {
        CsMerchant.GetMerchantDetailRequest.Builder builder = CsMerchant.GetMerchantDetailRequest.newBuilder();
        // The place request runs from this one's callback, so mItemPlace must already hold the
        // second response when that callback fires.
        builder.setMerchantId(mItemLink.getMerchantId());
        NetEngine.postRequest(builder, new INetEngineListener<CsMerchant.GetMerchantDetailResponse>() {
            @Override
            public void onSuccess(CsMerchant.GetMerchantDetailResponse response) {
                mLinksMerchant = response.getMerchant();
                mHandler.sendEmptyMessage(MERCHANT);
                getMerchantByPlaceID();
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                getMerchantByPlaceID();
                mHandler.sendEmptyMessage(MERCHANT);

            }
        });
    }

    public void getMerchantByPlaceID() {
        CsMerchant.GetMerchantDetailRequest.Builder builder = CsMerchant.GetMerchantDetailRequest.newBuilder();
        // On failure mPlaceMerchant stays null, and goShopping then falls back to a place search.
        builder.setMerchantId(mItemPlace.getMerchantId());
        NetEngine.postRequest(builder, new INetEngineListener<CsMerchant.GetMerchantDetailResponse>() {
            @Override
            public void onSuccess(CsMerchant.GetMerchantDetailResponse response) {
                mPlaceMerchant = response.getMerchant();

            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * The flag flips as soon as the animation starts, not when it ends. Calls made while
     * mIsOperaing is true do nothing, so a tap during the 200ms animation is ignored. Opening
     * first scrolls the content to the top and then grows the sheet to the full display height.
     */
    public void switchBottomState() {
        int height = getWindowManager().getDefaultDisplay().getHeight();
        if (!mSheetOpen && !mIsOperaing) {
            mScItemContent.smoothScrollTo(0, 0);
            startAnima(0, height);
            mSheetOpen = true;
        } else if (mSheetOpen && !mIsOperaing) {
            startAnima(height, 0);
            mSheetOpen = false;
        }

    }

    /**
     * Animates mLlComfirmInfo's layout height over 200ms. Its params must be
     * FrameLayout.LayoutParams, and updateViewLayout requires mLlComfirmInfo to be a direct child
     * of mRootView. The start, end and cancel callbacks keep mIsOperaing accurate for
     * switchBottomState.
     */
    public void startAnima(int fromWhere, int toPlace) {
        ValueAnimator a = ValueAnimator.ofInt(fromWhere, toPlace);
        a.setDuration(200);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLlComfirmInfo.getLayoutParams();
                layoutParams.height = height;
                mRootView.updateViewLayout(mLlComfirmInfo, layoutParams);
            }
        });
        a.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsOperaing = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsOperaing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsOperaing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        a.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views are bound right after super.onCreate, and everything below uses them. The
        // header and comment holders are created and attached here, before the first basic
        // response calls initData, which fills them.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mDetailHead = new ProductDetailHead(this);
        mRlDetailContainer.addView(mDetailHead.getRootView());

        mCommentHolder = new ProductDetailCommentHolder(this);
        mFlCenter.addView(mCommentHolder.getRootView());

        initEvent();
        // The scroll view takes focus before its children, and any touch on it requests focus, so
        // touching the content moves focus away from the note field.
        mScItemContent.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        mScItemContent.setFocusable(true);
        mScItemContent.setFocusableInTouchMode(true);
        mScItemContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        // Tapping outside the sheet closes it only when it is open; closed, the tap does nothing.
        mLlOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSheetOpen){
                    switchBottomState();
                }
            }
        });
    }

    /**
     * Back first closes an open sheet and leaves the activity only when the sheet is closed.
     */
    @Override
    public void onBackPressed() {
        if (mSheetOpen){
            switchBottomState();
        }else{
            super.onBackPressed();
        }
    }

    @OnClick({R.id.img_title_left, R.id.btn_buy_now, R.id.img_title_right, R.id.btn_crowd,R.id.rl_cart,
            R.id.tv_product_detail, R.id.img_crowd, R.id.btn_add_cart,
            R.id.img_add_cart, R.id.img_share, R.id.btn_like_item, R.id.btn_add_album,R.id.rl_store_root})
    @Override
    public void onClick(View view) {

        // Buy-now and add-cart both toggle the sheet. The crowd, album and share actions first
        // require a login, and nothing happens without one.
        switch (view.getId()) {
            case R.id.rl_cart:
                Intent intent = new Intent(ProductDetailActivity.this, NewShopCartActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_store_root:
                goShopping();
                break;

            case R.id.btn_crowd:
                boolean userLogin = AccountManager.getInstance().isUserLogin(this);
                if (userLogin){
                    initCrowd();
                }
                break;
            case R.id.btn_buy_now:
                switchBottomState();
                break;
            case R.id.btn_add_album:
                boolean userLogin1 = AccountManager.getInstance().isUserLogin(this);
                if (userLogin1){
                    AlbumListDialog albumListDialog = new AlbumListDialog(this, mItem);
                    albumListDialog.show();
                }
                break;
            case R.id.btn_like_item:
               likeItem();
                break;

            case R.id.img_share:
                boolean userLogin3 = AccountManager.getInstance().isUserLogin(this);
                if (userLogin3){
                    share();
                }

                break;
            case R.id.img_add_cart:
                switchBottomState();
                break;
            case R.id.img_crowd:
                boolean userLogin2 = AccountManager.getInstance().isUserLogin(this);
                if (userLogin2){
                    initCrowd();
                }

                break;
            case R.id.tv_product_detail:
                start2ProductDetail();
                break;
            case R.id.btn_add_cart:
                addCart();
                break;
            case R.id.img_title_left:
                finish();
                break;
            case R.id.img_title_right:
                switchMenu();
                break;
        }
    }

    /**
     * Opens the web detail page at the ITEM_DETAIL base URL plus "/{id}/detail": item 123 gives
     * ".../123/detail".
     */
    public void start2ProductDetail() {
        Intent intent = new Intent(this, ItemDetailActivity.class);
        String url = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.ITEM_DETAIL) + "/" + mItem.getItemid() + "/detail";
        intent.putExtra(ItemDetailActivity.URL, url);
        startActivity(intent);
    }

    /**
     * Requires a login. It reads the quantity from the counter, the note text, and one attribute
     * pair from each option picker that has a selection; pickers with nothing chosen are skipped.
     * ShopCartManager handles the request and the result.
     */
    private void addCart() {
        boolean userLogin = AccountManager.getInstance().isUserLogin(this);
        if (userLogin){
            int number = mNuCount.getCurrentNumber();
            CartCommodityBean cartCommodityBean = new CartCommodityBean();
            cartCommodityBean.setQty(number);
            cartCommodityBean.setItemID(mItemID);
            cartCommodityBean.setNote(mEtOrderMessage.getText().toString());
            cartCommodityBean.getExtendAttrs().clear();
            //添加属性
            for (int i = 0; i < mllExtends.getChildCount(); i++) {
                ProductExtendView chile = (ProductExtendView) mllExtends.getChildAt(i);
                CsBase.PairIntInt currentOptionValue = chile.getCurrentOptionValue();
                if (currentOptionValue != null){
                    cartCommodityBean.addAttrs(currentOptionValue);
                }
            }

            ShopCartManager.getInstance(this, (SysApplication) getApplication()).addToShopCart(cartCommodityBean);
        }
    }

    private void initCrowd() {
        // Alert types 0 and 1 only show ended toasts, 4 starts a new crowd, and 2 and 3 join with
        // crowd id 0. Any other value does nothing.
        switch (mItem.getAlertType()) {
            case 0:
                Toast.makeText(this, "拼单已经结束", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, "拼单已结束，请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                getCrowdId();
                break;
            case 2:
            case 3:
                goAttendCrowd(mItem, 0);
                break;

        }
    }

    /**
     * The initCrowing flag is reset in both callbacks. On success the reset runs on the handler,
     * and a "fail" flag shows the server message but still opens AttendCrowdActivity with the
     * returned id.
     */
    private void getCrowdId() {
        if (!initCrowing) {
            initCrowing = true;
            CsCrowd.InitiateCrowdRequest.Builder builder = CsCrowd.InitiateCrowdRequest.newBuilder();
            builder.setCustomerId(AccountManager.getInstance().mUin);
            builder.setMatchItemId(mItemID);
            NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.InitiateCrowdResponse>() {
                @Override
                public void onSuccess(final CsCrowd.InitiateCrowdResponse response) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initCrowing = false;
                            if (response.getFlag().equals("fail")) {
                                Toast.makeText(ProductDetailActivity.this, response.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                            goAttendCrowd(mItem, response.getCrowdOrderId());
                        }
                    });

                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    initCrowing = false;
                    Toast.makeText(ProductDetailActivity.this, "发起拼单失败，重试试看", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * A place item opens the loaded place merchant or else a place search with where 1. A link
     * item opens the link merchant or else a website search with where 2, named by website name or
     * URL. Before mItemPlace arrives it does nothing.
     */
    private void goShopping() {
        if (mItemPlace != null){
            if (mItemPlace.getPlaceId() > 0) {
                if (mPlaceMerchant != null) {
                    goMerchantDetail(mPlaceMerchant);
                } else {
                    goSerchItemByID(mItemPlace.getPlaceId(), 1, mItemPlace.getPlaceName());
                }
            } else {
                if (mLinksMerchant != null) {
                    goMerchantDetail(mLinksMerchant);
                } else {
                    String s = mItemLink.getWebsiteName() != null ? mItemLink.getWebsiteName() : mItemLink.getWebsiteUrl();
                    goSerchItemByID(mItemLink.getWebsiteId(), 2, s);
                }
            }
        }

    }

    private void goSerchItemByID(int id, int where, String name) {
        Intent intent = new Intent(this, PlacesProductActivity.class);
        intent.putExtra(PlacesProductActivity.ID, id);
        intent.putExtra(PlacesProductActivity.FROM_WHERE, where);
        intent.putExtra(PlacesProductActivity.NAME, name);
        startActivity(intent);
    }

    private void goMerchantDetail(CsBase.Merchant merchant) {
        Intent intent = new Intent(this, MerChantDetailActivity02.class);
        long merchantid = merchant.getMerchantid();
        intent.putExtra("merchantId", merchantid);
        startActivity(intent);
    }
    /**
     * An item counts as buyable only once mItem exists and is not marked cannot-buy.
     */
    boolean isBuyNow(){
        return mItem != null && !mItem.getCannotBuyit();
    }

    /**
     * Any alert type except 0 counts as crowd-capable, including 1, which initCrowd only answers
     * with a toast.
     */
    boolean isCrowd(){
        return mItem.getAlertType() != 0;
    }

    /**
     * The ItemBean travels serialized inside a bundle under ITEM_BEAN, the same packing
     * setInitView reads. initCrowd passes 0 when joining an existing crowd.
     */
    private void goAttendCrowd(ItemBean item, long croedId) {
        Intent intent = new Intent(this, AttendCrowdActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(AttendCrowdActivity.ITEM_BEAN, item);
        intent.putExtra(AttendCrowdActivity.ITEM_BEAN, bundle);
        intent.putExtra(AttendCrowdActivity.CROWD_ID, croedId);
        startActivity(intent);
    }

    @Override
    protected View getAnchorView() {
        // The right title image is returned as the anchor; its click calls switchMenu.
        return mImgTitleRight;
    }

    /**
     * Requires a login and no pending like. The button shows a transitional state opposite to the
     * current one until event 19 or 87 arrives; OperaRequestManager sends the request.
     */
    private void likeItem(){
        boolean userLogin = AccountManager.getInstance().isUserLogin(this);
        if (userLogin && !isLiking) {
            isLiking = true;
            CsItem.LikeItemRequest.Builder request = CsItem.LikeItemRequest.newBuilder();
            if (mItem.is_like){
                mBtnLikeItem.switchState(LikeButton.STATE_UNLIKING);
            }else{
                mBtnLikeItem.switchState(LikeButton.STATE_LIKING);
            }
            OperaRequestManager.operateLikeItem(mItemID, mItem, this, null);
        }
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        // Event 36 updates the cart badge and hides it for a count of 0 or less. Event 19 copies
        // the like result, but only when it is for this item. Event 87 only ends the pending like.
        // Event 10 makes the comment holder reload shipping.
        if (event.getType() == 36) {
            if (event.getIntParam() > 0) {
                mTvRedPoint.setText(""+event.getIntParam());
                mTvRedPoint.setVisibility(View.VISIBLE);
            } else {
                mTvRedPoint.setVisibility(View.GONE);
            }
        }
        if (event.getType() == 19){
            isLiking = false;
            ItemBean item = (ItemBean) event.getParam();
            if (mItem.itemid == item.getItemid()){
                mItem.is_like = item.is_like;
                mItem.like_count = item.like_count;
                showItemIsLike();
            }
        }
        if (event.getType() == 87){
            isLiking = false;
            showItemIsLike();
        }
        if (event.getType() == 10){
            mCommentHolder.getProductShipping();
        }
    }

    /**
     * Drops a zero fraction after formatting: if String_float_1 produces "5.0" the result is "5",
     * while "5.5" is kept. It splits on a literal dot, so the formatted text must contain one.
     */
    private String formatFloat(float rate) {
        String sNum = String.format(getResources().getString(R.string.String_float_1), rate);
        String[] split = sNum.split("\\.");
        Integer value = Integer.valueOf(split[1]);
        if (value <= 0) {
            sNum = split[0];
        }
        return sNum;
    }

    @Override
    protected void share() {

        ArrayList<String> urls = new ArrayList<>();
        // Every image URL is shared. "1%" is replaced with the album id and "2%" with the item id,
        // then the suffix and the invite key are appended. Before the detail has loaded there are
        // no images to add.
        if (mItemImagesList != null) {
            for (CsBase.ItemImage itemImage : mItemImagesList) {
                urls.add(itemImage.getImageUrl());
            }
        }
        String url = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.SHARE_ITEM).replace("1%", ""+mItem.getAlbumId())
                .replace("2%", ""+mItem.getItemid()) + Constants.WebWiewUrl.SHARE_URL_SUFFIX+ AccountManager.getInstance().mInviteKey;

        // The ShareBean carries the title, cover image, built URL and the image list with category
        // ITEM; shareDetail in the base class receives it with type 1.
        ShareBean shareBean = new ShareBean(1,mItem.getTitle(),mItem.getImageUrl(), url,urls,null, ShareActivity.CategoryShare.ITEM);
        shareDetail(1, shareBean);
    }

}
