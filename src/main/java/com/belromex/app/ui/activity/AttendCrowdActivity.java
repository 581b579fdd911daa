/*
 * Shows one crowd-purchase item and lets the user add it to the cart. It first fills the name,
 * price and exchange-rate rows from the ItemBean passed in the launching intent. It then sends up
 * to three network requests: crowd detail (only when a crowd id is given), basic item detail
 * (images and video) and item crowd detail (seller, warehouse, offer, options, quantity limits).
 * Their success callbacks store results in fields and post view updates through the static
 * mHandler. The buy button gathers each option view's choice and the counter value for
 * ShopCartManager, while the cart badge follows the application count and bus events of type 36.
 */
package com.belromex.app.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.CommoditysBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.ShareBean;
import com.belromex.app.conf.Constants;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.ShopCartManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.controller.holderView.ProductDetailHead;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.CrowdProgressDetail;
import com.belromex.app.ui.view.CrowdTimer;
import com.belromex.app.ui.view.FlowLayout;
import com.belromex.app.ui.view.MyNumberCounter;
import com.belromex.app.ui.view.OrderMessageView;
import com.belromex.app.ui.view.ProductExtendView;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsCart;
import cynonor.CsCrowd;
import cynonor.CsItem;

public class AttendCrowdActivity extends BaseActivity {
    private View mRootView;
    private ProductDetailHead mHeadView;
    private TextView mTvName;
    private TextView mTvPrice;
    private CrowdTimer mCrowdTimer;
    private CrowdProgressDetail mProgressDetail;
    private TextView mTvRate;
    private TextView mTvServiceCharge;
    private TextView mTvBuyer;
    private OrderMessageView mOrderMessage;
    private TextView mTvMessageDelivery;
    private TextView mTvItemDetail;
    private LinearLayout mLlExtendsContainer;
    private TextView mBtnCrowNow;
    private ItemBean mItem;
    private long mCrowdId;
    private CsCrowd.Crowd mCrowd;
    private CsBase.Seller mSeller;
    private FlowLayout mFlColorContainer;
    private TextView mTvColor;
    private TextView mTvSize;
    private FlowLayout mFlSizeContainer;
    private int mCurrentColor;
    private int mCurrentSize = 0;//默认选中第0个
    private MyNumberCounter mNumberCounter;
    private View mBack;
    private View mRight;
    private CsBase.PairIntInt colorP;
    /**
     * Shared static state: setInitView resets all of it for each new screen and onDestroy clears
     * response; within this class nothing else writes or reads these fields.
     */
    public static long crowdId;
    public static long itemId;
    public static int qty;
    public static List<CsBase.PairIntInt> extendAttrs =new ArrayList<>();
    public static CsCart.GetSalesCartListResponse response;
    //data
    private List<CsBase.ItemImage> mItemImagesList;
    private CsBase.ItemProduct mItemProduct;
    private CsBase.Warehouse mWarehouse;
    private CsBase.ItemOffer mItemOffer;
    private List<CsBase.ItemOfferGroup> mItemOfferGroupsList;
    private CsBase.ItemPlace mItemPlace;
    private CsBase.Seller mSeller1;
    private CsBase.ItemLink mItemLink;
    private List<CsBase.ItemExtend> mItemExtendsList;
    private CsBase.ItemExtend mColorItemExtend;
    private ArrayList<CsBase.ItemExtendOption> mOptions;
    private ArrayList<CsBase.ItemExtendAttr> mItemExtendAttrs;
    private float mCharge;
    private int mMargin;
    /**
     * One Handler shared by every instance; each network success callback that touches views posts
     * its work here.
     */
    private static Handler mHandler = new Handler();
    private TextView mTvRedPoint;

    public static String ITEM_BEAN = "item_bean";
    public static String CROWD_ID = "crowd_id";
    public static List<CommoditysBean> cartItems;//购物车列表

    @Override
    public View setInitView() {
        // Reset the static fields so values left by an earlier instance of this screen don't carry
        // over into this one.
        crowdId = 0;
        itemId = 0;
        qty = 0;
        extendAttrs.clear();
        response = null;
        // initView searches this root for every child view, so it must already be set when
        // initView runs.
        mRootView = View.inflate(this, R.layout.activity_attend_crowd, null);
        return mRootView;
    }

    @Override
    public void initView() {
        mHeadView = new ProductDetailHead(this);
        FrameLayout headContainer = (FrameLayout) mRootView.findViewById(R.id.fl_attend_crowd_head);
        headContainer.addView(mHeadView.getRootView());
        mTvName = (TextView) mRootView.findViewById(R.id.tv_crowd_item_name);
        mTvPrice = (TextView) mRootView.findViewById(R.id.tv_crowd_item_price);
        mCrowdTimer = (CrowdTimer) mRootView.findViewById(R.id.crowd_timer);
        mProgressDetail = (CrowdProgressDetail) mRootView.findViewById(R.id.crowd_progress_detail);
        mTvRate = (TextView) mRootView.findViewById(R.id.tv_rate);
        mTvServiceCharge = (TextView) mRootView.findViewById(R.id.tv_service_charge);
        mTvBuyer = (TextView) mRootView.findViewById(R.id.tv_buyer);
        mOrderMessage = (OrderMessageView) mRootView.findViewById(R.id.ov_order_message);
        mTvMessageDelivery = (TextView) mRootView.findViewById(R.id.tv_delivery_message);
        mTvItemDetail = (TextView) mRootView.findViewById(R.id.tv_item_detail);
        mLlExtendsContainer = (LinearLayout) mRootView.findViewById(R.id.ll_extends);
        mBtnCrowNow = (TextView) mRootView.findViewById(R.id.btn_crowd_now);
        mNumberCounter = (MyNumberCounter) mRootView.findViewById(R.id.numbercounter_attend_crowd);
        mTvRedPoint = (TextView) mRootView.findViewById(R.id.tv_red_point);//红点
        // initTitle must come before initEvent, which attaches listeners to mBack and mRight that
        // initTitle assigns; initData comes last because it writes into the views found above.
        initTitle();
        initEvent();
        initData();
    }


    private void initEvent() {
        mTvItemDetail.setOnClickListener(this);
        mBtnCrowNow.setOnClickListener(this);
        mRootView.findViewById(R.id.rl_cart).setOnClickListener(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu();
            }
        });
    }

    private void initData() {
        // The launching intent must carry a Bundle under ITEM_BEAN that holds the serialized
        // ItemBean under the same key; without the bundle this line throws NullPointerException.
        Bundle bundle = getIntent().getBundleExtra(ITEM_BEAN);
        mItem = (ItemBean) bundle.getSerializable(ITEM_BEAN);
        mItem.getImageRatio();
        initFromItem();
        // A missing extra gives 0, and only a positive id triggers the separate crowd-detail
        // request.
        mCrowdId = getIntent().getLongExtra(CROWD_ID, 0);
        if (mCrowdId > 0) {
            getCrowdDetail(mCrowdId);
        }
        mHeadView.setImageSize(mItem.getImageRatio());
        // mItemImagesList is only set by getItemBase's callback, so on a fresh instance it is null
        // here and the else branch starts both item requests.
        if (mItemImagesList != null) {
            mHeadView.initData(mItemImagesList);
            mProgressDetail.setData(mCrowd);
        } else {
            getItemBase();//初始化图片
            getItemCrowdDeatail();//初始化网络数据
        }
        // 8dp converted to pixels for this screen's density.
        mMargin = UIUtils.dip2px(this, 8);
    }


    private void initFromItem() {
        mTvName.setText(mItem.getTitle());
        // The shown price is the default price divided by the exchange rate; for example, 1000 at
        // rate 2 is formatted as 500 by String_price.
        mTvPrice.setText(getResources().getString(R.string.String_price, mItem.getDefaultPrice() / mItem.getExchangeRate()));
        String sRate = getResources().getString(R.string.String_exchange_rate);
        // Label, then the rate, four spaces, then its reciprocal; a rate of 0.5 shows 0.5 and 2 in
        // the two formats.
        String priceRate = sRate + getResources().getString(R.string.String_exchange_to_wom, (mItem.getExchangeRate())) + "    " + getResources().getString(R.string.String_exchange_to_rmb, 1 / mItem.getExchangeRate());
        SpannableString msp = new SpannableString(priceRate);
        // Only the label prefix, up to sRate's length, is coloured black; the numbers keep the
        // view's colour.
        msp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, sRate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvRate.setText(msp);
            // The rate row stays visible only when the item's default currency code is 8.
            if (mItem.getDefaultCurrency() != 8) {
                mTvRate.setVisibility(View.GONE);
            }
    }

    private void initFromCrowd(CsCrowd.Crowd crowd) {
        mProgressDetail.setData(crowd);

    }

    /**
     * Fetches one crowd by id. On success, the progress view, countdown and button state are
     * updated on mHandler; a failure leaves the views unchanged.
     */
    private void getCrowdDetail(long id) {
        CsCrowd.GetCrowdDetailRequest.Builder builder = CsCrowd.GetCrowdDetailRequest.newBuilder();
        builder.setCrowdId(id);
        NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.GetCrowdDetailResponse>() {
            @Override
            public void onSuccess(final CsCrowd.GetCrowdDetailResponse response) {
                final CsCrowd.Crowd crowd = response.getCrowd();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDetail.setData(crowd, mItem);
                        mCrowdTimer.initTime(crowd);
                        setCrowdButton(crowd);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * The button is disabled for crowd states 4 and 1 and enabled for any other state. Both crowd
     * responses call this, so whichever arrives last decides.
     */
    private void setCrowdButton(CsCrowd.Crowd crowd) {
        if (crowd.getState() == 4||crowd.getState()==1) {
            mBtnCrowNow.setEnabled(false);
        } else {
            mBtnCrowNow.setEnabled(true);
        }
    }

    /**
     * Loads the crowd, seller, warehouse, offer, offer groups, product limits and option groups
     * for the item, then builds the matching views in one posted block.
     */
    private void getItemCrowdDeatail() {
        CsItem.GetItemCrowdDetailRequest.Builder builder = CsItem.GetItemCrowdDetailRequest.newBuilder();
        builder.setItemId(mItem.getItemid());
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetItemCrowdDetailResponse>() {
            @Override
            public void onSuccess(CsItem.GetItemCrowdDetailResponse response) {
                mCrowd = response.getCrowd();
                mSeller = response.getSeller();
                mWarehouse = response.getWarehouse();
                response.getItemExtendsList();
                mItemOffer = response.getItemOffer();
                mItemOfferGroupsList = response.getItemOfferGroupsList();
                mItemProduct = response.getItemProduct();
                // Only the first option group feeds mOptions: each option with a non-empty name is
                // added together with that group's attr, so mOptions and mItemExtendAttrs stay
                // equal in length and aligned by index.
                if (response.getItemExtendsCount() > 0) {
                    mOptions = new ArrayList<>();
                    mItemExtendAttrs = new ArrayList<>();
                    mItemExtendsList = response.getItemExtendsList();
                    CsBase.ItemExtend itemExtend = response.getItemExtends(0);
                    List<CsBase.ItemExtendOption> optionsList = itemExtend.getOptionsList();
                    for (CsBase.ItemExtendOption option : optionsList) {
                        if (!"".equals(option.getOptionName())) {
                            mOptions.add(option);
                            mItemExtendAttrs.add(itemExtend.getAttr());
                        }
                    }
                    // A second option group is kept separately only when there are exactly two
                    // groups.
                    if (response.getItemExtendsCount() == 2) {
                        mColorItemExtend = response.getItemExtends(1);
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // setData runs before showSeller, which reads getEndPrice from this same
                        // view to compute the service charge.
                        mProgressDetail.setData(mCrowd, mItem);
                        mCrowdTimer.initTime(mCrowd);
                        showSeller();
                        if (mItemExtendsList != null && mItemExtendsList.size() > 0) {
                            // The container is cleared first so a repeated response doesn't stack
                            // duplicate option rows; addCart later reads these children back.
                            mLlExtendsContainer.removeAllViews();
                            for (CsBase.ItemExtend extend : mItemExtendsList) {
                                ProductExtendView extendView = new ProductExtendView(AttendCrowdActivity.this);
                                extendView.showOption(extend);
                                mLlExtendsContainer.addView(extendView);
                            }
                        }
                        showHouse();
                        initnNumCount();
                        // setCrowdButton runs before initCount because initCount may disable the
                        // button again when stock is below the minimum quantity.
                        setCrowdButton(mCrowd);
                        initCount(mItemProduct);
                    }
                });

            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // On failure, the buy button is disabled and the counter is pinned to a 0..0 range
                // so nothing can be ordered.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBtnCrowNow.setEnabled(false);
                        mNumberCounter.init(0, 0);
                    }
                });

            }
        });
    }

    /**
     * Sets the counter's range from the product's min and max, then narrows it by stock (the offer
     * qty). With min 1 and max 10: qty 4 gives 1..4; qty 10 keeps 1..10; qty 0 gives 0..0 and
     * disables the button.
     */
    private void initCount(CsBase.ItemProduct itemProduct) {
        if (null != itemProduct) {
            int min = itemProduct.getMinQty();
            mNumberCounter.init(min, itemProduct.getMaxQty());
            if (mItemOffer.getQty() >= mItemProduct.getMinQty() && mItemOffer.getQty() < mItemProduct.getMaxQty()) {
                mNumberCounter.init(mItemProduct.getMinQty(), (int) mItemOffer.getQty());
            }
            if(mItemOffer.getQty()<mItemProduct.getMinQty()){
                mBtnCrowNow.setEnabled(false);
                mNumberCounter.init((int)mItemOffer.getQty(), (int)mItemOffer.getQty());
            }
        }
    }

    private void initnNumCount() {
        if (null != mItemProduct) {
        }
    }

    /**
     * Builds "label  name" plus the direct-mail text and a newline, then the warehouse description
     * with <p> removed and </p> turned into line breaks; "<p>a</p><p>b</p>" becomes "a\nb\n".
     */
    private void showHouse() {
        String sDelive = getResources().getString(R.string.String_delivery_method);
        String name = mWarehouse.getName();
        String hosedes = sDelive + "  " + name + getString(R.string.String_Direct_Mail) + "\n";
        hosedes += mWarehouse.getDesc().replace("<p>", "");
        hosedes = hosedes.replace("</p>", "\n");
        SpannableString msp = new SpannableString(hosedes);
        msp.setSpan(new ForegroundColorSpan(Color.BLACK), 0, sDelive.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold is applied from the first occurrence of the warehouse name in the whole text.
        msp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), hosedes.indexOf(name), hosedes.indexOf(name) + name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvMessageDelivery.setText(msp);
    }

    /**
     * Offer type 2 shows a service charge and a rate line for the seller; any other offer, or a
     * null offer, shows only the seller line built from String_service_seller2.
     */
    private void showSeller() {
        String sellerDes;
        if (mItemOffer != null && mItemOffer.getOfferType() == 2) {
            mTvServiceCharge.setVisibility(View.VISIBLE);
            float endPrice = mProgressDetail.getEndPrice();
            // The charge is the end price times the first offer group's rate when groups exist,
            // otherwise the offer's own rate; an end price of 200 at rate 0.05 gives 10.
            mCharge = endPrice * (mItemOfferGroupsList.size() > 0 ? mItemOfferGroupsList.get(0).getRate() : mItemOffer.getRate());
            String sServiceCharge = getResources().getString(R.string.String_service_charge) + getResources().getString(R.string.String_price, mCharge);
            mTvServiceCharge.setText(sServiceCharge);
            String nickname = mSeller.getNickname();
            // The seller's rate is shown as a truncated integer percent, so 0.05 appears as 5.
            sellerDes = String.format(getResources().getString(R.string.String_service_seller), nickname, (int) (mItemOffer.getRate() * 100));
            SpannableString sSSeller = new SpannableString(sellerDes);
            sSSeller.setSpan(new StyleSpan(Typeface.BOLD), sellerDes.indexOf(nickname), sellerDes.indexOf(nickname) + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvBuyer.setText(sSSeller);
            if (mItemOfferGroupsList.size() > 0) {
                String sMenberGroup;
                int memberGroup = AccountManager.getInstance().userInfo.getMemberGroup();
                // Member group 3 maps to the super-member label, 2 to the VIP label, and any other
                // value to the normal label.
                if (3 == memberGroup) {
                    sMenberGroup = getString(R.string.String_super_member);
                } else if (2 == memberGroup) {
                    sMenberGroup = getString(R.string.String_vip_member);
                } else {
                    sMenberGroup = getString(R.string.String_norme_member);
                }
                final CsBase.ItemOfferGroup group = mItemOfferGroupsList.get(0);
                float rate = group.getRate();
                String vipSeller = String.format(getResources().getString(R.string.String_vip_rate), sMenberGroup, group.getQty(), CommonUtils.formatFloat(this, 100 * rate));
                // Joining with + uses the SpannableString's text only, dropping its spans, which
                // is why the nickname bold is applied again below.
                String s = sSSeller + "\n" + vipSeller;
                SpannableString spannableString = new SpannableString(s);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), s.indexOf(nickname), s.indexOf(nickname) + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The indices come from sellerDes, which is the leading part of s, so the bold
                // range from "×" to its end lines up in the joined text.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), sellerDes.indexOf("×"), sellerDes.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                String rate2 = (int) (mItemOffer.getRate() * 100) + "%";
                // The base rate text, for example "5%", is struck through at its first occurrence
                // in the joined text, leaving the member-group rate as the one that applies.
                spannableString.setSpan(new StrikethroughSpan(), s.indexOf(rate2), s.indexOf(rate2) + rate2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTvBuyer.setText(spannableString);
            }
        } else {//单独普通商家seller
            String nickname = mSeller.getNickname();
            sellerDes = String.format(getResources().getString(R.string.String_service_seller2), nickname);
            SpannableString sSSeller = new SpannableString(sellerDes);
            sSSeller.setSpan(new StyleSpan(Typeface.BOLD), sellerDes.indexOf(nickname), sellerDes.indexOf(nickname) + nickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvBuyer.setText(sSSeller);
        }
    }

    private void getItemDetail() {
    }

    /**
     * Fetches the item's link, place and images; the image carousel and video URL are set on
     * mHandler, and a failure leaves the header as it is.
     */
    public void getItemBase() {
        CsItem.GetItemBasicDetailRequest.Builder builder = CsItem.GetItemBasicDetailRequest.newBuilder();
        builder.setItemId(mItem.getItemid());
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetItemBasicDetailResponse>() {
            @Override
            public void onSuccess(final CsItem.GetItemBasicDetailResponse response) {
                mItemLink = response.getItemLink();
                mItemPlace = response.getItemPlace();
                mItemImagesList = response.getItemImagesList();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHeadView.initData(mItemImagesList);
                        String videoUrl = response.getItem().getVideoUrl();
                        mHeadView.setVideoUrl(videoUrl);

                    }
                });

            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The super call runs first, then the click is dispatched by view id; ids not listed here
        // do nothing more.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_item_detail:
                goItemDetail();
                break;
            case R.id.btn_crowd_now:
                addCart();
                break;
            case R.id.rl_cart:
                toCart();
                break;
        }
    }

    //进入购物车
    private void toCart() {
        Intent intent=new Intent(this,NewShopCartActivity.class);
        startActivity(intent);
    }

    private void goItemDetail() {
        Intent intent = new Intent(this, ItemDetailActivity.class);
        // The detail page URL is the crowd product base URL, a slash, the crowd product id and
        // "?decorator=empty".
        String url = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.CROWD_PRODUCT_DETAIL) + "/" + mItem.getCrowdProductId() + "?decorator=empty";
        intent.putExtra(ItemDetailActivity.URL, url);
        startActivity(intent);
    }

    private void initTitle() {
        TitleBarView titleBarView = new TitleBarView(mRootView);
        RelativeLayout commonTitle = titleBarView.getCommonTitle();
        mBack = commonTitle.findViewById(R.id.img_title_left);
        mRight = commonTitle.findViewById(R.id.img_title_right);
        TextView title = (TextView) commonTitle.findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.String_attend_crowd_title));
    }

    /**
     * Returns the right title icon, the same view whose click calls switchMenu.
     */
    @Override
    protected View getAnchorView() {
        return mRight;
    }

    //添加购物车
    private void addCart() {
        // Nothing happens until the item crowd response has set mCrowd, and also when isUserLogin
        // returns false.
        if (mCrowd != null && mItem != null) {
            boolean userLogin = AccountManager.getInstance().isUserLogin(this);
            if (userLogin) {
                int number = mNumberCounter.getCurrentNumber();
                List<CsBase.PairIntInt> list = new ArrayList<>();
                // Every child is a ProductExtendView, since the crowd-detail callback adds only
                // those; options with no current choice return null and are left out of the list.
                for (int i = 0; i < mLlExtendsContainer.getChildCount(); i++) {

                    ProductExtendView chile = (ProductExtendView) mLlExtendsContainer.getChildAt(i);
                    CsBase.PairIntInt currentOptionValue = chile.getCurrentOptionValue();
                    if(null!=currentOptionValue){
                        list.add(currentOptionValue);
                    }
                }
                // The crowd and item ids are narrowed from long to int for the cart request,
                // together with the counter quantity and the order message.
                ShopCartManager.getInstance(this,(SysApplication)getApplication()).addCrowdToCartRequest((int)mCrowd.getCrowdId(),(int)mItem.getItemid(),number,mOrderMessage.getMessage(),list);
            }
        }
    }

    /**
     * Does nothing until a response has set mCrowd. The literal "1%" in the URL is replaced
     * with the crowd id.
     */
    @Override
    protected void share() {
        if (mCrowd == null) {
            return;
        }
        // The share link adds the fixed suffix and the current user's invite key after the crowd
        // id is inserted.
        String url = Constants.WebWiewUrl.getUrl(Constants.WebWiewUrl.SHARE_CROWD_DETAIL).replace("1%", mCrowd.getCrowdId() + "") + Constants.WebWiewUrl.SHARE_URL_SUFFIX + AccountManager.getInstance().mInviteKey;
        ShareBean bean = new ShareBean(1, mCrowd.getTitle(), mItem.getImageUrl(), url,
                null, null, ShareActivity.CategoryShare.CROWD);
        shareDetail(0,bean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static response so it doesn't outlive this screen.
        response=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the badge from the application-wide count each time the screen returns, so cart
        // changes made in other screens show here.
        showCartsItemCount(((SysApplication) getApplication()).getQtyCount());
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        switch (event.getType()) {
            // Type 36 carries the new cart count in its int parameter; all other event types are
            // ignored.
            case 36:
                int count = event.getIntParam();
                showCartsItemCount(count);
                break;
        }
    }

    private void showCartsItemCount(int count) {
        // A positive count is shown as a number on the red dot; zero or a negative count hides the
        // dot.
        if (count > 0) {
            mTvRedPoint.setText(count + "");
            mTvRedPoint.setVisibility(View.VISIBLE);
        } else {
            mTvRedPoint.setVisibility(View.GONE);
        }
    }
}
