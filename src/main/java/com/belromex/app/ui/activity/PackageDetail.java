/*
 * Shows one parcel's details and, while the parcel is in state 1, lets the user choose an address,
 * a shipping method, a coupon and a payment type and then submit the parcel for dispatch. Data
 * arrives from several independent network requests (detail, item list, address list, shipping
 * methods, balance). Each callback stores its result in fields and posts the view updates through
 * the shared static mHandler. Those fields (mParcle, mShipping, mAddress, mShippingMethod,
 * mYunFee, mFreeBalance, mNeedMoney, mCoupon) are later read by submit. Clicking a shipping row
 * recomputes the total and the amount still owed. Submitting either sends the notice at once or
 * starts a recharge, after which a payment event starts balance polling that calls submit again.
 */
package com.belromex.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.model.PaymentManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.activity.address_manager.AddressManagerActivity;
import com.belromex.app.ui.adapter.TestBaseAdapter;
import com.belromex.app.ui.utils.CurrencyUtils;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.CustomDialog;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.CommonUtils;
import com.google.protobuf.ProtocolStringList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import cynonor.CsAddress;
import cynonor.CsBase;
import cynonor.CsCard;
import cynonor.CsOrder;
import cynonor.CsParcel;
import cynonor.CsUser;

public class PackageDetail extends BaseActivity implements StickyListHeadersListView.OnHeaderClickListener {
    /**
     * PARCLE_BEAN is used twice: as the name of the Bundle extra on the Intent and as the key of
     * the serialized Parcel inside that Bundle. PARCLE_ID is the extra read when the caller sends
     * only the parcel ID.
     */
    public static String PARCLE_BEAN = "parcle_bean";
    public static String PARCLE_ID = "parcle_id";
    private View mRootView;
    private TextView mTvTransportType;
    private LinearLayout mLlTraItemContainer;
    private TextView mTvApplyIns;
    private TextView mSubmit;
    private TextView mTvAddressName;
    private TextView mTvAddressDetail;
    private ArrayList<CsOrder.SalesOrderItem> mSalesOrderItems;
    private TextView mTvPackageNum;
    private TextView mTvPackageType;
    private TextView mTvParcleRealPrice;
    private TextView mTvPackageInTime;
    private TextView mTvPackageOutTime;
    private TextView mTvPackageStorageName;
    private TextView mTvNamePhone;
    private TextView mTvAddress;
    private TextView mTvAddressDefault;
    private TextView mTvItemCount;
    private TextView mTvPackageSplite;
    private TextView mTvPackageQuerty;
    private StickyListHeadersListView mListView;
    /**
     * One Handler shared by every instance; network callbacks post all view work through it
     * instead of touching views directly.
     */
    private static Handler mHandler = new Handler();
    private TestBaseAdapter mAdapter;
    private View mHeaderView;
    private long mParcleID;
    private CsParcel.Parcel mParcle;
    private TextView mTvApplyPriceText;
    private TextView mTvApplyPrice;
    private TextView mTvTransporePriceText;
    private TextView mTvApplyInsPrice;
    private TextView mTvApplyInsPriceNotice;
    private TextView mTvtransportInsuranceNotice;
    private TextView mTvTransportInsurancePrice;
    /**
     * True only while the screen was opened with a bare ID and the parcel has not arrived yet; the
     * detail callback then runs initData, which sets it back to false so later detail responses
     * only refresh views.
     */
    private boolean mFormID;
    private TextView mTvProductTarrifNotice;
    private TextView mTvProductTarrifPrice;
    private TextView mTvShippingTarrifNotice;
    private TextView mTvShippingTarrifPrice;
    private TextView mTvRealyPriceNotice;
    private TextView mTvRealyPrice;
    private View mTarriff;
    private View mMessageRoot;
    /**
     * Gift-card balance from getAccountBalance; subtracted from mYunFee when a shipping row is
     * clicked and when a payment result returns.
     */
    private float mFreeBalance;
    private TextView mTvBalance;
    private Object mFootData;
    /**
     * Amount still owed after the balance and any coupon; a positive value makes submit recharge
     * instead of sending the notice.
     */
    private float mNeedMoney;
    /**
     * payType 1 or 2 selects the String_ali or String_wechat label; in state 1 it starts from the
     * "payShare" preferences and is replaced by the payment screen's result. payMethod is set
     * alongside it and passed to recharge.
     */
    private int payType = 1;
    private int payMethod = 1;
    private boolean mIspay;
    /**
     * Total for the selected method: base fee plus insurance and duties as built in
     * TransportClickListener; it is also what the payment screen and recharge receive.
     */
    private double mYunFee;
    private boolean mIsUseBalance;
    private TextView mTvPayType;
    private TextView mTvTransportDetail;
    private TextView mTvProspectPrice;
    private TextView mTvProspectPriceDes;
    private TextView mTvProspectWeight;
    private LinearLayout messageContainer;
    private float mNeed;
    /**
     * Chooses the branch in submit: true sends the user to recharge, false calls submitSend
     * directly.
     */
    private boolean mBalanceNotEnough;
    /**
     * Counts balance re-checks in checkBalance; the polling ends once it passes 6, and it is only
     * ever incremented in this class.
     */
    int getBalancecount;
    private ImageView mImgBanlanceChoice;
    private CsUser.CouponList mCoupon;
    private TextView mTvCoupon;
    /**
     * Holds the chosen coupon's customer ID, or -1 when no coupon is chosen.
     */
    private int mCoupinID = -1;
    private RelativeLayout mRlIdNumber;
    private TextView mTvIDcard;
    private float estimateShippingFee;
    /**
     * Never reassigned in this class, so the duty branches depend only on the method's
     * getIsNeedDuty flag.
     */
    private boolean showTarriff = true;
    /**
     * Kept whole so the query-shipping screen can receive the full detail response.
     */
    private CsParcel.GetParcelDetailResponse mDetailResponse;
    private View mInsuranceView;
    /**
     * ID card number and image names come from the default or chosen address, or from the
     * IdCardActivity result; they are sent only when the method needs an ID card. They start as
     * empty strings so the length and isEmpty checks have a value before any address loads.
     */
    String idCardNumber = "";
    String cardFrontImg = "";
    String cardBackImg = "";
    private CsAddress.CustomerAddress mAddress;
    private List<CsBase.ShippingMethod> mShippingsList;
    /**
     * True when the selected method's getIsNeedIdcardImage is anything but 1; it then waives the
     * front and back image checks in idCardEmpty and tells IdCardActivity images are not needed.
     */
    boolean notNeedIdImg;
    private View mDivide;
    private String mName;

    /**
     * Builds the whole screen: inflates the root and the header, wires clicks to this activity's
     * onClick, and adds the header to the sticky list so it scrolls with the items. It then picks
     * one of two loading paths from the launching Intent.
     */
    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_package_detail, null);
        mHeaderView = View.inflate(this, R.layout.view_package_detail_header, null);
        mMessageRoot = mHeaderView.findViewById(R.id.ll_root_message);
        messageContainer = (LinearLayout) mHeaderView.findViewById(R.id.parcel_message_container);
        mSubmit = (TextView) mRootView.findViewById(R.id.tv_commint_send_package);
        mSubmit.setOnClickListener(this);
        mHeaderView.findViewById(R.id.tv_apply_insurance).setOnClickListener(this);
        mHeaderView.findViewById(R.id.tv_package_splite).setOnClickListener(this);
        mTvProspectPrice = (TextView) mRootView.findViewById(R.id.tv_prospect_price);
        mTvProspectPriceDes = (TextView) mRootView.findViewById(R.id.tv_prospect_price_des);
        mTvProspectWeight = (TextView) mRootView.findViewById(R.id.tv_prospect_weight);
        mListView = (StickyListHeadersListView) mRootView.findViewById(R.id.header_list);
        mListView.setDivider(null);
        // Starts without data; getParclesItems fills the adapter once the item list arrives.
        mAdapter = new TestBaseAdapter(this, null);
        mListView.setAdapter(mAdapter);
        mTvApplyIns = (TextView) mHeaderView.findViewById(R.id.tv_apply_insurance);
        mTvPackageSplite = (TextView) mHeaderView.findViewById(R.id.tv_package_splite);
        mTvPackageQuerty = (TextView) mHeaderView.findViewById(R.id.tv_package_query);
        mTvPackageNum = (TextView) mHeaderView.findViewById(R.id.tv_package_number);
        mTvPackageType = (TextView) mHeaderView.findViewById(R.id.tv_package_type);
        mTvPackageInTime = (TextView) mHeaderView.findViewById(R.id.tv_in_storage_time);
        mTvPackageOutTime = (TextView) mHeaderView.findViewById(R.id.tv_out_storage_time);
        mTvPackageStorageName = (TextView) mHeaderView.findViewById(R.id.tv_storage_name);
        mTvNamePhone = (TextView) mHeaderView.findViewById(R.id.tv_person_phone);
        mTvAddress = (TextView) mHeaderView.findViewById(R.id.tv_address_detail);
        mHeaderView.findViewById(R.id.rl_customer_address).setOnClickListener(this);
        mInsuranceView = mHeaderView.findViewById(R.id.rl_insurance);
        mLlTraItemContainer = (LinearLayout) mHeaderView.findViewById(R.id.ll_transport_container);
        mTvApplyPriceText = (TextView) mHeaderView.findViewById(R.id.tv_apply_price_text);
        mTvApplyPrice = (TextView) mHeaderView.findViewById(R.id.tv_apply_price);
        mTvTransporePriceText = (TextView) mHeaderView.findViewById(R.id.tv_transport_insurance_text);
        mTvItemCount = (TextView) mHeaderView.findViewById(R.id.tv_pavkage_item_count);
        mTvParcleRealPrice = (TextView) mHeaderView.findViewById(R.id.tv_pavkage_real_price);
        mTvParcleApplyPrice = (TextView) mHeaderView.findViewById(R.id.tv_pavkage_apply_price);
        mTvAddressDefault = (TextView) mHeaderView.findViewById(R.id.tv_address_default);
        mTvApplyInsPriceNotice = (TextView) mHeaderView.findViewById(R.id.tv_apply_price_notice);
        mTvtransportInsuranceNotice = (TextView) mHeaderView.findViewById(R.id.tv_transport_insurance_notice);
        mTvTransportInsurancePrice = (TextView) mHeaderView.findViewById(R.id.tv_transport_insurance);
        mTvRealyPriceNotice = (TextView) mHeaderView.findViewById(R.id.tv_realy_price_notice);
        mTvRealyPrice = (TextView) mHeaderView.findViewById(R.id.tv_product_price);
        mTvProductTarrifNotice = (TextView) mHeaderView.findViewById(R.id.tv_product_tarrif_notice);
        mTvProductTarrifPrice = (TextView) mHeaderView.findViewById(R.id.tv_product_tarrif_price);
        mTvShippingTarrifNotice = (TextView) mHeaderView.findViewById(R.id.tv_shipping_tarrif_notice);
        mTvShippingTarrifPrice = (TextView) mHeaderView.findViewById(R.id.tv_shipping_tarrif_price);
        mTarriff = mHeaderView.findViewById(R.id.rl_tariff);
        mTvBalance = (TextView) mHeaderView.findViewById(R.id.tv_account_balance);
        //显示支付方式
        mTvPayType = (TextView) mHeaderView.findViewById(R.id.tv_account_balance_pay_type);
        mImgBanlanceChoice = (ImageView) mHeaderView.findViewById(R.id.img_is_choice);
        mHeaderView.findViewById(R.id.rl_counter).setOnClickListener(this);
        mTvCoupon = (TextView) mHeaderView.findViewById(R.id.tv_coupon);
        mDivide = mHeaderView.findViewById(R.id.v_divide);
        mRlIdNumber = (RelativeLayout) mHeaderView.findViewById(R.id.rl_to_input_id);
        mTvIDcard = (TextView) mHeaderView.findViewById(R.id.tv_id_card_name);
        mRlIdNumber.setOnClickListener(this);
        mListView.addHeaderView(mHeaderView);
        mListView.setOnHeaderClickListener(this);

        //有包裹数据则直接初始化,否则根据包裹ID请求详情
        Bundle bundle = getIntent().getBundleExtra(PARCLE_BEAN);
        // Without the Bundle only the ID is known, so nothing is shown until getDetail's callback
        // sees mFormID and runs initData. With the Bundle the views are filled at once and
        // refreshed when the detail arrives.
        if (bundle == null) {
            // A missing extra yields 0, and the detail request is still sent with that ID.
            mParcleID = getIntent().getLongExtra(PARCLE_ID, 0);
            mFormID = true;
            getDetail();
        } else {
            mParcle = (CsParcel.Parcel) bundle.getSerializable(PARCLE_BEAN);
            initData();
        }
        return mRootView;
    }

    /**
     * 根据订单状态处理逻辑
     */
    private void initData() {
        // Cleared first so the getDetail call below takes the refresh branch; on the ID-only path
        // initData runs from getDetail's callback, and leaving the flag set would make every
        // detail response call initData again.
        mFormID = false;
        mParcleID = mParcle.getParcelId();
        // No warehouse is known yet, so the storage name is left blank until the detail callback
        // calls this again with the warehouse.
        initFormParcle(mParcle, null);
        getDetail();
        getParclesItems();
        if (mParcle != null)
            switch (mParcle.getState()) {
                case 1:
                    initTitel(getString(R.string.String_goto_send));
                    // Restores the last payment type from the "payShare" preferences, defaulting
                    // to 1 when none was saved.
                    payType = getSharedPreferences("payShare", 0x2010).getInt("payType", 1);
                    getAccountBalance();
                    initfootview1();
                    break;
                case 2:
                    initTitel(getString(R.string.String_waiting_send));
                    // The footer must exist before the detail callback runs showParcleAddress,
                    // since that method writes to the footer's text views; the callback is posted
                    // later, so this synchronous call comes first.
                    initFootView();
                    hideSections();
                    break;
                case 3:
                    mTvPackageOutTime.setVisibility(View.VISIBLE);
                    initTitel(getString(R.string.String_sended));
                    initFootView();
                    mTvPackageQuerty.setOnClickListener(this);
                    hideSections();
                    break;
                default:
                    break;
            }
    }

    /**
     * Used only for state 1, where the transport footer is not needed; it just adds spacing below
     * the item list.
     */
    private void initfootview1() {
        View inflate = View.inflate(this, R.layout.view_foot_devider, null);
        mListView.addFooterView(inflate);
    }

    /**
     * Fills the title bar in the root layout: hides both right-side views, routes both left views
     * to onClick (which finishes the activity), blanks the left text to two spaces and sets the
     * centre text.
     */
    private void initTitel(String string) {
        View mIvLeft = mRootView.findViewById(R.id.iv_left);
        mIvLeft.setOnClickListener(this);
        View lefttv = mRootView.findViewById(R.id.tv_left);
        View righttv = mRootView.findViewById(R.id.tv_right);
        righttv.setVisibility(View.GONE);
        View iv_right = mRootView.findViewById(R.id.iv_right);
        iv_right.setVisibility(View.GONE);
        TextView title = (TextView) mRootView.findViewById(R.id.tv_center);
        lefttv.setOnClickListener(this);
        ((TextView) lefttv).setText("  ");
        title.setText(string);
    }

    /**
     * Inflates the footer that shows the chosen transport and delivery address for states 2 and 3
     * and keeps its text views in fields for showParcleAddress.
     */
    private void initFootView() {
        View mFootTransport = View.inflate(this, R.layout.view_parcel_address_foot, null);
        //设置数据
        mTvTransportType = (TextView) mFootTransport.findViewById(R.id.tv_transport_type);
        mTvTransportDetail = (TextView) mFootTransport.findViewById(R.id.tv_transport_detail);
        mTvAddressName = (TextView) mFootTransport.findViewById(R.id.tv_address_name);
        mTvAddressDetail = (TextView) mFootTransport.findViewById(R.id.tv_address_detail);
        mListView.addFooterView(mFootTransport);
    }

    /**
     * 隐藏部分布局
     */
    private void hideSections() {
        // Hides the transport choices, the payment row, the address picker row and the bottom bar
        // with the submit button, leaving the screen read-only.
        mHeaderView.findViewById(R.id.ll_transport_all).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.rl_counter).setVisibility(View.GONE);
        mHeaderView.findViewById(R.id.rl_customer_address).setVisibility(View.GONE);
        mRootView.findViewById(R.id.rl_parcle_detail_bottom).setVisibility(View.GONE);
    }

    /**
     * Writes the header's parcel facts as label plus value. A warehouse of null leaves the storage
     * name unchanged, which is how the first call from initData behaves.
     */
    private void initFormParcle(CsParcel.Parcel parcle, CsBase.Warehouse mWarehouse) {

        String sParcleType = getString(R.string.package_text_type);
        String sParcleNum = getString(R.string.package_text_num);
        String sParcleTime = getString(R.string.package_text_in_time);
        String sOutTime = getString(R.string.package_text_out_time);
        String sParcleWareHouse = getString(R.string.package_text_warehouse);

        // Type 1 appends the package_type_direct text and type 2 package_type_merge; any other
        // type shows the label alone.
        switch (parcle.getType()) {
            case 1:
                sParcleType += getString(R.string.package_type_direct);
                break;
            case 2:
                sParcleType += getString(R.string.package_type_merge);
                break;
        }
        mTvPackageType.setText(sParcleType);
        mTvPackageNum.setText(sParcleNum + parcle.getParcelNumber());
        long instoreTime = parcle.getInstoreTime();
        String formatDate = CommonUtils.getFormatDate(instoreTime * 1000);
        mTvPackageInTime.setText(sParcleTime + formatDate);
        long outstoreTime = parcle.getOutstoreTime();
        // An out time of 0 leaves the out-time text untouched; other values are multiplied by 1000
        // before formatting, as the in time is.
        if (outstoreTime != 0) {
            String formatDate1 = CommonUtils.getFormatDate(outstoreTime * 1000);
            mTvPackageOutTime.setText(sOutTime + formatDate1);
        }
        if (mWarehouse != null) {
            String name = mWarehouse.getName();
            mTvPackageStorageName.setText(sParcleWareHouse + name);
        }
        String sItemCount = getString(R.string.package_item_count, parcle.getProductNum());
        String sTotal = getString(R.string.package_price_realy, parcle.getSubtotal());
        mTvItemCount.setText(sItemCount);
        mTvParcleRealPrice.setText(sTotal);
        // Reads mParcle rather than the argument; every call in this class passes mParcle, so they
        // agree. getTransports later overwrites this text with its estimated weight.
        mTvProspectWeight.setText(getString(R.string.package_weight, mParcle.getWeight()));
    }

    /**
     * Shows the chosen method's limit notices and, once the parcel's shipping record is known, its
     * declared value and insurance premium. With a null method nothing changes; with a null
     * mShipping only the notices are written.
     */
    private void showPaarcleShiping(CsBase.ShippingMethod shippingInfo) {
        if (shippingInfo != null) {
            String sApplyNot = getString(R.string.package_apply_price_detail, shippingInfo.getMaxDeclaration());
            String sPremiumNot = getString(R.string.package_shipping_insurance_detail, shippingInfo.getPremiumRate());
            mTvApplyInsPriceNotice.setText(sApplyNot);
            mTvtransportInsuranceNotice.setText(sPremiumNot);
            if (mShipping != null) {
                float declaration = mShipping.getDeclaration();
                mTvApplyPrice.setText(getString(R.string.String_price, declaration));
                float premiumRate = shippingInfo.getPremiumRate();
                // The rate is a percentage of the declared value: rate 2 on a declaration of 500
                // gives 2 * 500 / 100 = 10.
                float premiunFee = premiumRate * declaration / 100;
                mTvTransportInsurancePrice.setText(getString(R.string.String_price, premiunFee));
            }
        }
    }

    /**
     * The parcel's own shipping record from the detail response; it supplies the declared value
     * used by insurance, limit checks and hasMeetMedth, and stays null until getDetail succeeds.
     */
    private CsParcel.ParcelShipping mShipping;
    private CsBase.Warehouse mWarehouse;
    private CsAddress.CustomerAddress mParcleAddress;
    /**
     * The shipping method the user has selected; set by TransportClickListener, cleared when the
     * method list cannot be loaded, and required non-null by submit.
     */
    private CsBase.ShippingMethod mShippingMethod;
    private float mEstimateWeight;
    private TextView mTvParcleApplyPrice;

    /*****************
     * 请求订单详情信息
     ******************/
    private void getDetail() {
        // Requests the parcel detail by mParcleID. The success callback stores the parcel,
        // warehouse, shipping record and address before posting, so the posted runnable and later
        // clicks read the newest values. A failure does nothing.
        CsParcel.GetParcelDetailRequest.Builder builder = CsParcel.GetParcelDetailRequest.newBuilder();
        builder.setParcelId(mParcleID);

        NetEngine.postRequest(builder,new INetEngineListener<CsParcel.GetParcelDetailResponse>(){
            @Override
            public void onSuccess(CsParcel.GetParcelDetailResponse response) {
                mDetailResponse = response;
                mParcle = response.getParcel();
                mWarehouse = response.getWarehouse();
                mShipping = response.getShipping();
                mParcleAddress = response.getAddress();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFormID) {
                            //如果是第一次加载页面 则执行初始化,因为初始化需要订单数据
                            initData();
                        } else {
                            // Refresh path: rewrites the header with the warehouse, the declared
                            // value, the messages, the transport footer and the estimated fee.
                            initFormParcle(mParcle, mWarehouse);
                            String declaraion = getString(R.string.package_declare_price,
                                    mShipping.getDeclaration());
                            mTvParcleApplyPrice.setText(declaraion);
                            showMessage(response.getMessagesList());
                            showParcleAddress(mParcleAddress, mShipping);
                            showEstimatePriceW(mShipping);
                            // Only a parcel still in state 1 loads the address list, which in turn
                            // fetches shipping methods for the default address.
                            if (mParcle.getState() == 1) {
                                getAddress();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * 只显示商品实际价格
     *
     * @param mShipping
     */
    private void showTarrif(CsParcel.ParcelShipping mShipping) {
        mTvRealyPrice.setText(getString(R.string.String_price, mParcle.getSubtotal()));
    }

    /**
     * Hides the message section for an empty list; otherwise it rebuilds the rows from scratch, so
     * repeated detail responses replace rather than duplicate them.
     */
    private void showMessage(List<CsParcel.ParcelMessage> messagesList) {
        if (messagesList.size() == 0) {
            mMessageRoot.setVisibility(View.GONE);
        } else {
            mMessageRoot.setVisibility(View.VISIBLE);
            // Cleared before adding so each detail response leaves exactly one row per message.
            messageContainer.removeAllViews();
            for (int i = 0; i < messagesList.size(); i++) {
                CsParcel.ParcelMessage parcelMessage = messagesList.get(i);
                View inflate = View.inflate(this, R.layout.item_parcel_comment, null);
                TextView name = (TextView) inflate.findViewById(R.id.tv_comment_name);
                TextView time = (TextView) inflate.findViewById(R.id.tv_comment_time);
                TextView conten = (TextView) inflate.findViewById(R.id.tv_comment_content);
                conten.setText(parcelMessage.getContent());
                name.setText(parcelMessage.getFromRole());
                String timeV = CommonUtils.getFormatDate(parcelMessage.getCreateTime() * 1000);
                time.setText(timeV);
                messageContainer.addView(inflate);
            }
        }
    }

    /**
     * 设置身份证加*号
     */
    private void setIDcard() {
        // Shows the address name followed by a masked ID number. It needs mAddress to be set and
        // is called after the method requires an ID and after IdCardActivity returns.
        StringBuilder temp = new StringBuilder();
        // Keeps the first six characters and replaces each remaining one with an asterisk: an
        // 18-character number becomes 6 characters plus 12 asterisks. A number of six characters
        // or fewer contributes nothing.
        if (idCardNumber.length() > 6) {
            temp.append(idCardNumber.substring(0, 6));
            for (int i = 6; i < idCardNumber.length(); i++) {
                temp.append("*");
            }
        }
        String text = mAddress.getName() + "  " + temp.toString();
        if (TextUtils.isEmpty(text)) {
            mTvIDcard.setText(getString(R.string.String_please_input_id_card_num));
        } else {
            mTvIDcard.setText(text);
        }
    }

    /**
     * Applies the selected method to the header: the ID row appears only when the method needs an
     * ID card, the duty section follows getIsNeedDuty, and the quota, duty rate and duty amounts
     * come from the method.
     */
    private void showTarrif(CsBase.ShippingMethod mShipping) {
        if (mShipping.getNeedIdcard()) {
            setIDcard();
            mRlIdNumber.setVisibility(View.VISIBLE);
        } else {
            mRlIdNumber.setVisibility(View.GONE);
        }

        if (mShipping.getIsNeedDuty()) {
            mTarriff.setVisibility(View.VISIBLE);
            mDivide.setVisibility(View.VISIBLE);
        } else {
            mTarriff.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the divider's space in the layout while hiding it.
            mDivide.setVisibility(View.INVISIBLE);
        }
        mTvRealyPriceNotice.setText(getString(R.string.package_product_realy_price_note, mShipping.getParcelSubtotalQuota()));
        mTvRealyPrice.setText(getString(R.string.String_price, mParcle.getSubtotal()));
        mTvProductTarrifNotice.setText(getString(R.string.package_product_tarrif_note, mShipping.getDutyRate()));
        mTvProductTarrifPrice.setText(getString(R.string.String_price, mShipping.getProductDuty()));
        mTvShippingTarrifNotice.setText(getString(R.string.package_shipping_tarrif_note, mShipping.getDutyRate()));
        mTvShippingTarrifPrice.setText(getString(R.string.String_price, mShipping.getShippingDuty()));
    }


    /**
     * Only state 1 shows the estimated fee here; a later row click calls setPriceString, which
     * clears and rewrites the same view, so whichever runs last sets the visible text.
     */
    private void showEstimatePriceW(CsParcel.ParcelShipping mShipping) {
        if (mParcle.getState() == 1) {
            //待发货状态显示预估运费
            estimateShippingFee = mShipping.getEstimateShippingFee();
            String tranFee = getString(R.string.String_price, estimateShippingFee);
            mTvProspectPrice.setText(tranFee);
        }
    }

    /**
     * 初始化数据
     *
     * @param parcleAddress
     * @param mShipping
     */
    private void showParcleAddress(CsAddress.CustomerAddress parcleAddress, CsParcel.ParcelShipping mShipping) {
        // Fills the footer that initFootView created, so it must only run for states 2 and 3, the
        // states that call initFootView.
        if (mParcle.getState() == 3
                || mParcle.getState() == 2) {
            mTvAddressName.setText(parcleAddress.getName() + parcleAddress.getPhone());
            String region = parcleAddress.getFullRegionName();
            mTvAddressDetail.setText(region + parcleAddress.getStreet());
            String yunfee = "";
            String weight = "";
            if (mParcle.getState() == 3) {
                // State 3 shows the real fee plus both duties: a real fee of 30 with shipping duty
                // 5 and product duty 2 shows 37.
                yunfee = getString(R.string.package_transport_fee_realy)
                        + getString(R.string.String_price, (mShipping.getRealShippingFee() + mShipping.getShippingDuty() + mShipping.getProductDuty()));
                weight = getString(R.string.package_weight_realy)
                        + getString(R.string.package_weight_kg_realy, mParcle.getWeight());
            }
            if (mParcle.getState() == 2) {
                yunfee = getString(R.string.package_forcecast_carriage)
                        + getString(R.string.String_price, (mShipping.getEstimateShippingFee() + mShipping.getShippingDuty() + mShipping.getProductDuty()));
                // In state 2 the weight line is written only for a positive weight; otherwise it
                // stays empty.
                if (mParcle.getWeight() > 0) {
                    weight = getString(R.string.package_forcecast_weight)
                            + getString(R.string.package_weight_kg_realy, mParcle.getWeight());
                }
            }

            // trim removes the newlines left by empty parts: with an empty method info and no
            // weight only the fee line remains. An empty result hides the detail view.
            String info = (mShipping.getShippingMethodInfo() + "\n" + yunfee + "\n" + weight).trim();
            mTvTransportDetail.setText(info);
            mTvTransportType.setText(mShipping.getShippingMethodTitle());
            mTvTransportDetail.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
            mTvTransportType.setVisibility(TextUtils.isEmpty(mShipping.getShippingMethodTitle()) ? View.GONE : View.VISIBLE);
            // The query link appears only when the shipping record carries at least one shipping
            // number.
            ProtocolStringList shippingNumbersList = mShipping.getShippingNumbersList();
            if (shippingNumbersList.size() > 0) {
                mTvPackageQuerty.setVisibility(View.VISIBLE);
            } else {
                mTvPackageQuerty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the first page of addresses with locale zh_CN. Each address flagged default becomes
     * mAddress and triggers a shipping-method fetch. When the list has addresses but none is
     * default, mAddress stays null and no methods are requested.
     */
    private void getAddress() {
        CsAddress.GetCustomerAddressListExRequest.Builder builder = CsAddress.GetCustomerAddressListExRequest.newBuilder();
        builder.setPageNum(1);
        builder.setLocalecode("zh_CN");
        NetEngine.postRequest(builder,new INetEngineListener<CsAddress.GetCustomerAddressListExResponse>(){

            @Override
            public void onSuccess(CsAddress.GetCustomerAddressListExResponse response) {
                closeLoading();
                LogUtils.d(response.toString());
                List<CsAddress.CustomerAddress> addressesList = response.getAddressesList();
                boolean hasadd = addressesList != null && addressesList.size() > 0 ? true : false;
                // An empty or null list opens a dialog whose confirm button, by showParcleDialog's
                // text match, opens the address picker.
                if (hasadd) {
                    for (int i = 0; i < addressesList.size(); i++) {
                        final CsAddress.CustomerAddress customerAddress = addressesList.get(i);
                        if (customerAddress.getIsDefault()) {
                            mAddress = customerAddress;
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    initdefaultAddress(mAddress);
                                    //根据默认数据 去请求快递数据
                                    getTransports();
                                }
                            });
                        }
                    }
                } else {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showParcleDialog(getString(R.string.package_toast_no_address), getString(R.string.gift_card_confirm_btn));
                        }
                    });
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                closeLoading();
            }
        });
    }

    /**
     * 获取快递方式
     */
    private void getTransports() {
        //需要已选地址
        if (mAddress != null) {
            // Asks for the methods that can ship this parcel to mAddress; with no address nothing
            // is requested. Success stores the list and the estimated weight, then rebuilds the
            // method rows.
            CsParcel.GetParcelShippingMethodListRequest.Builder builder =
                    CsParcel.GetParcelShippingMethodListRequest.newBuilder();
            builder.setParcelId(mParcleID);
            builder.setShippingAddressId(mAddress.getAddressId());
            NetEngine.postRequest(builder,new INetEngineListener<CsParcel.GetParcelShippingMethodListResponse>(){
                @Override
                public void onSuccess(CsParcel.GetParcelShippingMethodListResponse response) {

                    mShippingsList = response.getShippingsList();
                    mEstimateWeight = response.getEstimateWeight();

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initTransportType(mShippingsList);
                            mTvProspectWeight.setText(getString(R.string.package_weight, mEstimateWeight));
                        }
                    });
                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    Log.d("fail", "fail");
                    // On failure the list is replaced by an empty one, which disables submit in
                    // initTransportType. Insurance is hidden, mShippingMethod is cleared so submit
                    // stops at its null check, and the button goes back to the plain submit label.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mShippingsList == null) {
                                mShippingsList = new ArrayList<CsBase.ShippingMethod>();
                            } else {
                                mShippingsList = null;
                                mShippingsList = new ArrayList<CsBase.ShippingMethod>();
                            }
                            initTransportType(mShippingsList);
                            mTvProspectWeight.setText(getString(R.string.package_weight, 0f));
                            mTvApplyIns.setVisibility(View.GONE);
                            mInsuranceView.setVisibility(View.GONE);
                            mShippingMethod = null;
                            initMoney(false);
                        }
                    });
                }
            });
        }
    }

    /**
     * 初始化运输方式
     *
     * @param shippingsList
     */
    private void initTransportType(List<CsBase.ShippingMethod> shippingsList) {
        // An empty list disables submit and hides the tariff section; a non-empty one enables
        // both, and the first row is then selected below.
        if (shippingsList.size() <= 0) {
            //没有运送方式 不让提交
            mSubmit.setEnabled(false);
            mTarriff.setVisibility(View.GONE);
        } else {
            mSubmit.setEnabled(true);
            mTarriff.setVisibility(View.VISIBLE);
        }
        // Old rows are removed so a new address or a repeated fetch never leaves stale methods
        // behind.
        mLlTraItemContainer.removeAllViews();
        TransportClickListener listener = new TransportClickListener();
        for (int i = 0; i < shippingsList.size(); i++) {
            ViewGroup inflate = (ViewGroup) View.inflate(this, R.layout.view_item_transport_type, null);
            inflate.setOnClickListener(listener);
            TextView descView = (TextView) inflate.findViewById(R.id.tv_transport_des);
            TextView detailView = (TextView) inflate.findViewById(R.id.tv_transport_detail);
            CsBase.ShippingMethod shippingMethod = shippingsList.get(i);
            descView.setText(shippingMethod.getTitle());
            String sDetail = shippingMethod.getInfo();
            // Replaces the full-width yen sign in the info text with the regular one before
            // display.
            if (sDetail.contains("￥")) {
                sDetail = sDetail.replaceAll("￥", "¥");
            }
            detailView.setText(sDetail);
            // The row carries its method as a tag; TransportClickListener reads it back when the
            // row is clicked.
            inflate.setTag(shippingMethod);
            mLlTraItemContainer.addView(inflate);
            // The first row is clicked programmatically after it has been added, so the listener
            // finds it among the container's children and fees are computed without user input.
            if (i == 0) {
                inflate.callOnClick();
            }
        }
    }

    /**
     * Opens OrderDetailPayedActivity with the adapter's header ID as the "bean" extra when a
     * sticky header is tapped.
     */
    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header,
                              int itemPosition, long headerId, boolean currentlySticky) {
        Intent intent = new Intent(this, OrderDetailPayedActivity.class);
        intent.putExtra("bean", headerId);
        startActivity(intent);
    }

    /**
     * Rewrites the estimated price as the total in red followed by a grey description.
     * insuranceFee is the amount named in the description, and type picks its wording: 1
     * insurance, 2 shipping duty, 3 insurance with duty, 4 nothing.
     */
    private void setPriceString(float yunFee, float insuranceFee, int type) {
        mTvProspectPrice.setText("");
        String currencyPrice = CurrencyUtils.getCurrency(yunFee);
        String des = "";
        if (insuranceFee != 0) {
            des = getString(R.string.package_insurance_fee, insuranceFee);
        }
        // For types 1 to 4 this switch overrides the description set just above, so the earlier
        // insuranceFee test only matters for other type values.
        switch (type) {
            case 1:
                des = getString(R.string.package_insurance_fee, insuranceFee);
                break;
            case 2:
                des = getString(R.string.package_shipping_duty, insuranceFee);
                break;
            case 3:
                des = getString(R.string.package_insurance_fee_duty, insuranceFee);
                break;
            case 4:
                des = "";
                break;
        }
        // Each piece gets its own span covering the whole string before appending, so the two
        // colours stay separate in the view.
        SpannableString spanCurrency = new SpannableString(currencyPrice);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        spanCurrency.setSpan(span, 0, currencyPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProspectPrice.append(spanCurrency);
        SpannableString spanDes = new SpannableString(des);
        ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.text_color_999));
        spanDes.setSpan(span1, 0, des.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProspectPrice.append(spanDes);
    }

    /**
     * Switches the submit button between recharge and plain submit. When money is owed it also
     * shows the payment type and mNeedMoney in the pay-type text.
     */
    private void initMoney(Boolean isnotEnough) {
        //余额不足时显示充值
        if (isnotEnough) {
            mSubmit.setText(getString(R.string.package_recharge_submit));
            mTvPayType.setVisibility(View.VISIBLE);
            mImgBanlanceChoice.setVisibility(View.VISIBLE);
            String paytype = null;
            // Types other than 1 or 2 leave the label null.
            if (payType == 1) {
                paytype = getString(R.string.String_ali);
            }
            if (payType == 2) {
                paytype = getString(R.string.String_wechat);
            }
            mTvPayType.setText(getString(R.string.package_pay_type, paytype, CurrencyUtils.getCurrency(mNeedMoney)));
            mTvPayType.setVisibility(View.VISIBLE);

        } else {
            mSubmit.setText(getString(R.string.package_submit));
            mTvPayType.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the address's name and ID card data into the fields used by the ID row,
     * IdCardActivity and submitSend, then shows its contact line. A null address only resets mName
     * to empty.
     */
    private void initdefaultAddress(CsAddress.CustomerAddress address) {
        mName = "";
        if (address != null) {
            mName = address.getName();
            cardFrontImg = address.getIdcardfrontimage();
            cardBackImg = address.getIdcardbackimage();
            idCardNumber = address.getIdCard();
            String namePhone = address.getName() + "," + address.getPhone();
            if (address.getIsDefault()) {
                mTvAddressDefault.setText(getResources().getString(R.string.package_default));
                mTvAddressDefault.setBackgroundResource(R.drawable.shape_btn_bg_red_now_buy);
            } else {
                mTvAddressDefault.setText("");
                mTvAddressDefault.setBackgroundColor(0);
            }
            String region = address.getFullRegionName();
            // The detail line is street first, then the region name.
            String addressDetail = address.getStreet() + region;
            mTvNamePhone.setText(namePhone);
            mTvAddress.setText(addressDetail);
        }

    }

    /**
     * Loads the parcel's items and groups them by order number before handing them to the adapter.
     * The split button is offered only for more than one item while the parcel is in state 1.
     */
    private void getParclesItems() {
        CsParcel.GetParcelItemListRequest.Builder builder = CsParcel.GetParcelItemListRequest.newBuilder();
        builder.setParcelId(mParcleID);
        NetEngine.postRequest(builder,new INetEngineListener<CsParcel.GetParcelItemListResponse>(){

            @Override
            public void onSuccess(CsParcel.GetParcelItemListResponse response) {
                final List<CsOrder.SalesOrderItem> orderItemsList = response.getOrderItemsList();
                // The distinct order numbers are collected first, then all items of each number
                // are appended together. Items A1, B1, A2 come out as A1, A2, B1 or B1, A1, A2,
                // since the group order follows HashSet iteration.
                HashSet<String> set = new HashSet<>();
                for (int i = 0; i < orderItemsList.size(); i++) {
                    CsOrder.SalesOrderItem salesOrderItem = orderItemsList.get(i);
                    set.add(salesOrderItem.getOrderNumber());
                }
                mSalesOrderItems = new ArrayList<CsOrder.SalesOrderItem>();
                for (String orderNumber : set) {
                    for (int i = 0; i < orderItemsList.size(); i++) {
                        CsOrder.SalesOrderItem salesOrderItem = orderItemsList.get(i);
                        if (orderNumber.equals(salesOrderItem.getOrderNumber())) {
                            mSalesOrderItems.add(salesOrderItem);
                        }
                    }
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setData(mSalesOrderItems);
                        mAdapter.notifyDataSetChanged();
                        // Counts items, not orders: two items from the same order still show the
                        // split button.
                        if (mSalesOrderItems.size() > 1
                                && mParcle.getState() == 1) {
                            mTvPackageSplite.setVisibility(View.VISIBLE);
                        } else {
                            mTvPackageSplite.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * Fetches the gift-card balance once, for state 1, and shows it. mNeedMoney is computed from
     * whatever mFreeBalance holds when a row is clicked; this callback does not recompute it.
     */
    private void getAccountBalance() {
        CsCard.GetGiftCardBalanceRequest.Builder builder = CsCard.GetGiftCardBalanceRequest.newBuilder();
        NetEngine.postRequest(builder,new INetEngineListener<CsCard.GetGiftCardBalanceResponse>(){

            @Override
            public void onSuccess(CsCard.GetGiftCardBalanceResponse response) {
                mFreeBalance = response.getFreeBalance();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAccountBanance(mFreeBalance);
                    }
                });
            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * Writes the balance label followed by the formatted amount.
     */
    private void showAccountBanance(float freeBalance) {
        String s = getString(R.string.package_account_balance) + getString(R.string.String_price, freeBalance);
        mTvBalance.setText(s);

    }


    /********************
     * 事件处理
     *************************************/
    @Override
    public void onClick(View v) {
        // Routes every click wired in setInitView and initTitel. Request codes 11, 4113 and 4114
        // here match the branches in onActivityResult.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_commint_send_package:
                submit();
                break;
            case R.id.iv_left:
            case R.id.tv_left:
                finish();
                break;
            case R.id.tv_apply_insurance:
                toDecaraionActivity();
                break;
            case R.id.tv_package_splite:
                toSplitActivity();
                break;
            // Hands the full detail response to the query screen inside a Bundle under the
            // SHIPPINGS key.
            case R.id.tv_package_query:
                Intent intent = new Intent(this, QueryShippingActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra(QueryShippingActivity.SHIPPINGS, bundle);
                bundle.putSerializable(QueryShippingActivity.SHIPPINGS, mDetailResponse);
                startActivity(intent);
                break;
            case R.id.rl_customer_address:
                //跳转到收货地址界面
                showAddress();
                break;
            case R.id.rl_to_input_id:
                Intent intent2 = new Intent(this, IdCardActivity.class);
                intent2.putExtra("id_card_number", idCardNumber);
                intent2.putExtra("id_name", mName);
                // Tells IdCardActivity whether images are required, the inverse of notNeedIdImg.
                intent2.putExtra("need_card_img", !notNeedIdImg);
                intent2.putExtra("id_card_front", cardFrontImg);
                intent2.putExtra("id_card_back", cardBackImg);
                startActivityForResult(intent2, 11);
                overridePendingTransition(R.anim.activity_translate_x_in, R.anim.activity_translate_x_out);
                break;
            case R.id.rl_counter:
                //跳转到支付界面
                Intent intent1 = new Intent(this, ParclePaymentActivity.class);
                float feeDiff = (float) (mYunFee - mFreeBalance);
                //这里传相差的 金额
                intent1.putExtra("Balance", mFreeBalance);
                // A negative amount owed (balance above the fee) is sent as 0, as is a negative
                // total.
                intent1.putExtra("needmoney", mNeedMoney > 0 ? mNeedMoney : 0);
                intent1.putExtra("shipping_fee", (float) mYunFee > 0 ? (float) mYunFee : 0);
                intent1.putExtra("code_coupon_id", -1);
                intent1.putExtra("payType", payType);
                startActivityForResult(intent1, 4113);
                break;
        }
    }

    /**
     * 跳转到选择地址的界面
     */
    private void showAddress() {
        // Opens the address manager in choosing mode; the chosen address returns under "address"
        // with request code 4114.
        Intent intent = new Intent(this, AddressManagerActivity.class);
        intent.putExtra("IS_CHOOSE_TYPE", true);
        startActivityForResult(intent, 4114);
    }

    /**
     * 跳转到拆分包裹界面
     */
    private void toSplitActivity() {
        // Passes the whole parcel, serialized inside a Bundle under PARCEL_IREM.
        Intent intent = new Intent(this, ParcleSplitActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ParcleSplitActivity.PARCEL_IREM, mParcle);
        intent.putExtra(ParcleSplitActivity.PARCEL_IREM, bundle);
        startActivity(intent);
    }

    /**
     * 跳转到申报保险界面
     */
    private void toDecaraionActivity() {
        // Passes only the parcel ID; the declaration screen loads the rest itself.
        Intent intent = new Intent(this, InsuranceDeclarationActivity.class);
        intent.putExtra(InsuranceDeclarationActivity.PARCLE_ID, mParcleID);
        startActivity(intent);
    }

    /**
     * 提交数据
     */
    private void submit() {
        /**
         * 1.检查地址
         * 2.检查快递方式
         * 3.检查余额
         * 4.提交数据
         * 5.跳转界面
         */

        if (mAddress == null) {
            // Address and method checks come first because checkDataSafe, the quota test and
            // submitSend all read mShippingMethod and mAddress.
            Toast.makeText(this, R.string.package_submit_send_fail, Toast.LENGTH_SHORT).show();
            return;
        } else if (mShippingMethod == null) {
            Toast.makeText(this, getString(R.string.package_submit_send_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        // checkDataSafe shows its own toast or dialog when it refuses, so submit only returns.
        if (!checkDataSafe()) {
            return;
        }
        // A quota of 0 or less disables this test. Otherwise a quota of 1000 with a subtotal of
        // 1200 stops the submit with a toast naming the quota.
        if (mShippingMethod.getParcelSubtotalQuota() > 0 &&
                mParcle.getSubtotal() > mShippingMethod.getParcelSubtotalQuota()) {
            Toast.makeText(this, getString(R.string.package_product_total_out,
                    mShippingMethod.getParcelSubtotalQuota()), Toast.LENGTH_SHORT).show();
            return;
        }

        // The loading state is cleared by submitSend's callbacks, by a recharge failure or
        // payment-failure event, or when checkBalance gives up.
        showLoading();
        if (mBalanceNotEnough) {
            //充值
            ((SysApplication) getApplication()).setPaymentRequestCode(4130);
            // Records this screen as the payment requester; onEventMainThread acts on a payment
            // event only when its string matches the same simple name.
            SysApplication.mCurrentRequestPayment = PackageDetail.class.getSimpleName();
            // mNeedMoney already has the coupon off; recharge takes the amount before it
            recharge(mCoupon != null ? mNeedMoney + mCoupon.getDiscountamount() : mNeedMoney, payMethod, mParcleID, (float) mYunFee, this);
        } else {
            //提交数据
            submitSend();
        }
    }

    private void submitSend() {

        // Sends the dispatch notice. ID card fields are added only when the method needs them, and
        // the coupon only when one is chosen.
        CsParcel.SubmitParcelNoticeRequest.Builder builder = CsParcel.SubmitParcelNoticeRequest.newBuilder();
        builder.setParcelId(mParcleID);
        builder.setShippingAddressId(mAddress.getAddressId());
        builder.setShippingMethodId(mShippingMethod.getShippingMethodId());
        if (mShippingMethod.getNeedIdcard()) {
            builder.setIdcard(idCardNumber)
                    .setIdcardFrontImage(cardFrontImg)
                    .setIdcardBackImage(cardBackImg);
        }
        if (mCoupon != null) {
            //优惠券为空  不设置
            builder.setShippingCouponCustomerId(mCoupon.getShippingcouponcustomerid());
        }

        NetEngine.postRequest(builder,new INetEngineListener<CsParcel.SubmitParcelNoticeResponse>(){
            @Override
            public void onSuccess(CsParcel.SubmitParcelNoticeResponse response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PackageDetail.this, "sucess", Toast.LENGTH_SHORT).show();
                        closeLoading();
                        Intent intent = new Intent(PackageDetail.this, ParcleSubmitRsultActivity.class);
                        intent.putExtra(ParcleSubmitRsultActivity.TITLE_NAME, mParcle.getParcelNumber());
                        startActivity(intent);
                        // Event 84 carries the parcel ID; onEventMainThread finishes any screen
                        // whose mParcleID matches, including this one.
                        EventBus.getDefault().post(new BusEvent(84, mParcleID));
                        finish();
                        closeLoading();
                    }
                });
            }

            @Override
            public void onFailure(int ret, final String errMsg) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeLoading();
                        Toast.makeText(PackageDetail.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three results: 4114 from the address picker, 4113 from the payment screen and 11
        // from IdCardActivity.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4114 && data != null) {
            mAddress = (CsAddress.CustomerAddress) data.getExtras().getSerializable("address");
            // 切换默认地址
            initdefaultAddress(mAddress);
            // A new address refetches the methods, which reselects the first row and recomputes
            // the fee and amount owed.
            getTransports();
        }
        //支付
        if (requestCode == 4113 && data != null) {
            // Type 1 maps to payMethod 1 and type 2 to payMethod 2; other values leave payMethod
            // as it was.
            payType = data.getIntExtra("payType", 1);
            float balance = data.getFloatExtra("balance", 0);
            mIsUseBalance = data.getBooleanExtra("isUseBalance", false);
            String paytype = null;
            if (payType == 1) {
                paytype = getString(R.string.String_ali);
                payMethod = 1;
            }
            if (payType == 2) {
                paytype = getString(R.string.String_wechat);
                payMethod = 2;

            }
            // Replaced on every payment result, so a result without "code_coupon" also drops a
            // coupon chosen earlier.
            mCoupon = (CsUser.CouponList) data.getSerializableExtra("code_coupon");
            if (mCoupon != null)
                mCoupinID = mCoupon.getShippingcouponcustomerid();
            if (mCoupon != null) {
                // Each choice starts again from the fee and the balance: what is owed is fee minus
                // balance minus discount while that is still positive, otherwise nothing. For
                // example, fee 50, balance 20 and discount 10 leave 20, however often it is chosen.
                mNeedMoney = mYunFee - mFreeBalance - mCoupon.getDiscountamount() > 0 ? (float) CommonUtils.carry(mYunFee - mFreeBalance) - mCoupon.getDiscountamount() : 0;
                if (mNeedMoney == 0) {
                    mBalanceNotEnough = false;
                    mTvPayType.setText(getString(R.string.package_pay_type, paytype, CurrencyUtils.getCurrency(mNeedMoney)));
                    mTvPayType.setVisibility(View.GONE);
                } else {
                    mBalanceNotEnough = true;
                    mTvPayType.setVisibility(View.VISIBLE);
                    mTvPayType.setText(getString(R.string.package_pay_type, paytype, CurrencyUtils.getCurrency(mNeedMoney)));
                }
                mTvCoupon.setVisibility(View.VISIBLE);
                String text = getString(R.string.pr_use) + mCoupon.getShippingcouponname() + " " + CurrencyUtils.getCurrency(mCoupon.getDiscountamount());
                mTvCoupon.setText(text);

            } else {
                // Without a coupon the owed amount is CommonUtils.carry(fee minus balance): fee 50
                // and balance 20 give carry(30), and a positive result needs a recharge.
                mCoupinID = -1;
                mNeedMoney = (float) CommonUtils.carry(mYunFee - mFreeBalance);
                mBalanceNotEnough = mNeedMoney > 0;
                mTvCoupon.setVisibility(View.GONE);
                mTvPayType.setText(getString(R.string.package_pay_type, paytype, CurrencyUtils.getCurrency(mNeedMoney)));
                mTvPayType.setVisibility(mBalanceNotEnough ? View.VISIBLE : View.GONE);
            }
        }
        // Only an accepted ID card result updates the fields, and the row is redrawn with the new
        // number masked.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            cardFrontImg = data.getStringExtra("id_card_front");
            cardBackImg = data.getStringExtra("id_card_back");
            idCardNumber = data.getStringExtra("id_card_number");
            setIDcard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 检查余额 使用循环
     */
    private void checkBalance() {
        // Polls the balance after a payment. Each response waits 3 seconds on mHandler before
        // comparing; short balances request again. With the counter starting at 0 this allows at
        // most eight requests, about 24 seconds of waiting.
        CsCard.GetGiftCardBalanceRequest.Builder builder =
                CsCard.GetGiftCardBalanceRequest.newBuilder();
        NetEngine.postRequest(builder,new INetEngineListener<CsCard.GetGiftCardBalanceResponse>(){
            @Override
            public void onSuccess(CsCard.GetGiftCardBalanceResponse response) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // With a coupon the target is the fee minus the discount: fee 50 and
                        // discount 10 need a balance of 40.
                        double realFee = mYunFee;
                        if (mCoupon != null) {
                            realFee = mYunFee - mCoupon.getDiscountamount();
                        }
                        // Past the retry limit the loading state is closed and the screen stays as
                        // it was, without submitting.
                        if (getBalancecount > 6) {
                            closeLoading();
                        } else {
                            // The balance (yuan, as shown above) is compared with the fee.
                            // The coupon discount lowers the fee it must reach.
                            double fee = response.getFreeBalance();
                            if (fee >= realFee) {
                                // Clearing the flag makes the repeated submit take the submitSend
                                // branch instead of starting another recharge.
                                mBalanceNotEnough = false;
                                //1.检测数据
                                submit();
                            } else {
                                checkBalance();
                                getBalancecount++;
                            }
                        }

                    }
                }, 3000);

            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }
        });
    }

    /**
     * True when the number is missing or, while images are required, either image name is missing;
     * with notNeedIdImg set only the number counts.
     */
    private boolean idCardEmpty() {
        boolean result = false;
        if (TextUtils.isEmpty(idCardNumber)
                || (TextUtils.isEmpty(cardFrontImg) & !notNeedIdImg)
                || (TextUtils.isEmpty(cardBackImg) & !notNeedIdImg)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when the selected method accepts the parcel. A missing ID toasts; quantity
     * or declared-value limits show a dialog whose button leads to splitting, re-declaring or the
     * address picker. A null method returns false.
     */
    private boolean checkDataSafe() {
        boolean result = false;
        if (mShippingMethod != null) {
            //1.检查身份证
            if (mShippingMethod.getNeedIdcard() && idCardEmpty()) {
                Toast.makeText(this, getString(R.string.please_check_id_info), Toast.LENGTH_SHORT).show();
                return result;
            }

            boolean needInsurance = mShippingMethod.getNeedInsurance();
            float declaration1 = mShipping.getDeclaration();
            float maxDeclaration = mShippingMethod.getMaxDeclaration();
            // A method quantity of 0 sets no limit; otherwise the parcel exceeds it when its
            // quantity is larger: limit 5 and quantity 7 is out.
            boolean qty_out = false;
            //0 为免检 或者小于等于设定数量都不成立
            if (mShippingMethod.getQty() == 0) {
                qty_out = false;
            } else if (mParcle.getQty() > mShippingMethod.getQty()) {
                qty_out = true;
            } else {
                qty_out = false;
            }
            // The declared value counts as over the limit only when the method needs insurance and
            // the declaration exceeds its maximum.
            boolean declaraOut = (mShipping.getDeclaration() > mShippingMethod.getMaxDeclaration()) && needInsurance ? true : false;
            boolean medthMuch = (mShippingsList.size() > 1);
            // Both limits exceeded with more than one method available gets the combined message;
            // with a single method the qty_out branch below handles it.
            if (qty_out && declaraOut
                    && medthMuch) {

                // When another method would fit both limits, a parcel of several items is offered
                // splitting and a single item is told to change method. The confirm button then
                // leads to the address picker.
                boolean hasMeetMedth = hasMeetMedth(mParcle.getQty(), mShipping.getDeclaration());
                if (hasMeetMedth) {
                    if (mParcle.getQty() > 1) {
                        showParcleDialog(getString(R.string.package_change_shiping_medth,
                                mShippingMethod.getQty(),
                                mShippingMethod.getMaxDeclaration()), getString(R.string.package_split_btn));
                    } else {
                        String string = getString(R.string.package_change_shiping_medth,
                                mShippingMethod.getQty(),
                                mShippingMethod.getMaxDeclaration()) + getString(R.string.package_change_shiping_change_method);
                        showParcleDialog(string, getString(R.string.gift_card_confirm_btn));
                    }
                } else {

                    showParcleDialog(getString(R.string.package_out_bouth,
                                    mShippingMethod.getQty(),
                                    mShippingMethod.getMaxDeclaration())
                            , getString(R.string.package_split_btn));
                }
                return result;
            } else if (qty_out) {
                //大于限定检查数量
                showParcleDialog(getString(R.string.package_out_qty, mShippingMethod.getQty()), getString(R.string.package_split_btn));
                // Only the quantity is over; the dialog offers splitting.
                return result;
            } else if (declaraOut) {
                //申报价格超出
                showParcleDialog(getString(R.string.package_out_declaration, mShippingMethod.getMaxDeclaration()), getString(R.string.package_re_declaration));
                return result;
            } else {
                return true;
            }
        }
        return result;
    }

    /**
     * Shows a two-button dialog. The positive action is chosen by comparing the button text with
     * three resource strings: split opens the split screen, re-declaration the declaration screen,
     * confirm the address picker. Any other text only dismisses.
     */
    private void showParcleDialog(String messsage, final String btnText) {
        final String split = getString(R.string.package_split_btn);
        final String reDela = getString(R.string.package_re_declaration);
        final String confirm = getString(R.string.gift_card_confirm_btn);

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(messsage);
        builder.create().setCanceledOnTouchOutside(false);
        builder.setPositiveButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The three checks are independent, so the strings must differ for one button to
                // trigger exactly one action.
                if (split.equals(btnText)) {
                    toSplitActivity();
                }
                if (reDela.equals(btnText)) {
                    toDecaraionActivity();
                }
                if (confirm.equals(btnText)) {
                    showAddress();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.String_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * True as soon as any method has a quantity limit strictly above the parcel's quantity and a
     * maximum declaration strictly above its declared value. It reads mParcle and mShipping
     * instead of its parameters; the only call passes those same values.
     */
    private boolean hasMeetMedth(int qty, float declaration) {
        boolean result = false;
        for (int i = 0; i < mShippingsList.size(); i++) {
            CsBase.ShippingMethod shippingMethod = mShippingsList.get(i);
            // Strict comparisons: a limit of 3 does not fit a parcel of 3, and a limit of 0 never
            // fits here even though checkDataSafe treats 0 as no limit.
            boolean qtyMeet = shippingMethod.getQty() > mParcle.getQty();
            boolean declaredMeet = shippingMethod.getMaxDeclaration() > mShipping.getDeclaration();
            if (qtyMeet && declaredMeet) {
                result = true;
                break;
            } else {
                result =false;
            }
        }
        return result;
    }



    /**
     * Makes the method rows act as one radio group and recomputes every price for the clicked row.
     * The chosen coupon is kept and applied to whichever method is selected.
     */
    class TransportClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Walks all rows: only the clicked one is checked and applied; every other row is
            // unchecked.
            for (int i = 0; i < mLlTraItemContainer.getChildCount(); i++) {
                View child = mLlTraItemContainer.getChildAt(i);
                RadioButton radioButton = (RadioButton) child.findViewById(R.id.rb_check_state);
                if (v == child) {
                    radioButton.setChecked(true);
                    // The tag set in initTransportType becomes the selection used by submit,
                    // checkDataSafe and recharge.
                    mShippingMethod = (CsBase.ShippingMethod) v.getTag();
                    showPaarcleShiping(mShippingMethod);
                    showTarrif(mShippingMethod);
                    double insfee = 0;
                    // Insurance applies only when the method needs it and the parcel's shipping
                    // record is known; before the detail arrives, the no-insurance branch runs.
                    if (mShippingMethod.getNeedInsurance() && mShipping != null) {
                        mTvApplyIns.setVisibility(View.VISIBLE);
                        mInsuranceView.setVisibility(View.VISIBLE);
                        mYunFee = mShippingMethod.getFee();
                        insfee = (mShippingMethod.getPremiumRate() * mShipping.getDeclaration() / 100);
                        // Example: fee 40, premium rate 2 and declaration 500 give insurance 10. A
                        // shipping duty of 3 makes the note 13 and mYunFee 53, shown with type 3.
                        if (mShippingMethod.getIsNeedDuty() && showTarriff) {
                            insfee += mShippingMethod.getShippingDuty();
                            mYunFee += insfee;
                            setPriceString((float) mYunFee, (float) insfee, 3);
                        } else {
                            mYunFee += insfee;
                            setPriceString((float) mYunFee, (float) insfee, 1);
                        }
                    } else {
                        mTvApplyIns.setVisibility(View.GONE);
                        mInsuranceView.setVisibility(View.GONE);
                        // Without insurance insfee stays 0, so the last branch adds nothing and
                        // shows the bare fee with type 4.
                        mYunFee = mShippingMethod.getFee();
                        if (mShippingMethod.getIsNeedDuty() && showTarriff) {
                            insfee = mShippingMethod.getShippingDuty();
                            mYunFee += insfee;
                            setPriceString((float) mYunFee, (float) insfee, 2);
                        } else {
                            mYunFee += insfee;
                            setPriceString((float) mYunFee, (float) insfee, 4);
                        }
                    }
                    // The product duty is added after setPriceString has drawn the price (the
                    // branches above already added the shipping duty). It counts toward
                    // mNeedMoney and the amount passed to recharge, but not toward the price text.
                    if (mShippingMethod.getIsNeedDuty() && showTarriff) {
                        mYunFee += mShippingMethod.getProductDuty();
                    }
                    // Continuing the example, a product duty of 4 gives mYunFee 57; with balance
                    // 20 the value 37 is passed through carry.
                    mNeedMoney = (float) CommonUtils.carry(mYunFee - mFreeBalance);
                    // The discount is taken after carry and may push the amount to zero or below,
                    // which counts as nothing owed.
                    if (mCoupon != null) {
                        mNeedMoney = mNeedMoney - mCoupon.getDiscountamount();
                    }
                    mBalanceNotEnough = mNeedMoney > 0;
                    initMoney(mBalanceNotEnough);
                    // Only a value of 1 keeps the ID card images required.
                    notNeedIdImg = mShippingMethod.getIsNeedIdcardImage() != 1;
                } else {
                    radioButton.setChecked(false);
                }
            }

        }
    }

    /**
     * Any event carrying this parcel's ID closes the screen, whatever its type. Type 83 with this
     * class's name is a payment outcome: success clears the requester marker and starts balance
     * polling, failure only clears it and closes the loading state.
     */
    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        if (event.getmLongParam() == mParcleID) {
            finish();
        }
        if (event.getType() == 83
                && event.getStrParam().equals(PackageDetail.class.getSimpleName())) {
            boolean isSuccess = event.getBooleanParam();
            if (isSuccess) {
                SysApplication.mCurrentRequestPayment = "";
                showLoading();
                checkBalance();
            } else {
                closeLoading();
                SysApplication.mCurrentRequestPayment = "";
            }
        }


    }

    /**
     * 扣除优惠券后充值差额并发起支付,差额不大于0时直接检查余额
     */
    public void recharge(float amount, final int payMethod, long parcelId, float fee, final BaseActivity activity) {
        // Starts a recharge order for the given amount and hands it to PaymentManager. payMethod 0
        // only closes the loading state. A coupon discount is taken off first, and if nothing
        // remains the balance is polled directly without paying.
        float rechargeAmount = amount;
        if (payMethod == 0) {
            closeLoading();
        } else {
            // From submit the amount already has the discount added back, so owing 20 with a
            // discount of 10 arrives as 30 and is charged 20.
            if (mCoupon != null) {
                rechargeAmount = amount - mCoupon.getDiscountamount();
                if (rechargeAmount <= 0) {
                    checkBalance();
                    return;
                }
            }
            // The order carries the amount, payment method, parcel, the total fee from submit and,
            // when known, the coupon and the method's base fee.
            CsCard.SubmitDirectGiftCardOrderRequest.Builder builder = CsCard.SubmitDirectGiftCardOrderRequest.newBuilder();
            builder.setAmount(rechargeAmount)
                    .setPayMethod(payMethod)
                    .setParcelId(parcelId)
                    .setEstimateShippingFee(fee);
            if (mCoupon != null) {
                builder.setShippingcouponcustomerid(mCoupon.getShippingcouponcustomerid());
            }
            if (mShippingMethod != null) {
                builder.setShippingfee((float) mShippingMethod.getFee());
            }
            NetEngine.postRequest(builder,new INetEngineListener<CsCard.SubmitDirectGiftCardOrderResponse>(){
                @Override
                public void onSuccess(CsCard.SubmitDirectGiftCardOrderResponse response) {
                    // Only starts the payment with the new order ID; the result is acted on in
                    // onEventMainThread's type-83 branch.
                    PaymentManager.getInstance(PackageDetail.this)
                            .applyForDirect(payMethod, response.getOrderId(),
                                    PackageDetail.this);
                }

                @Override
                public void onFailure(int ret, String errMsg) {
                    // A main-looper Handler is created so closeLoading and the toast run on the
                    // main thread through the passed activity.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.closeLoading();
                            Toast.makeText(activity, "充值失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}
