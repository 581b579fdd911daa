/*
 * Shows a merchant's address, contact, description, main business and opening hours. The data is
 * read from the MerchantDetailManager singleton rather than from the intent, so that manager must
 * be filled before this screen starts. setInitView inflates the layout and wraps its title bar.
 * initView looks up the text views and wires the back icon, then initData copies the bean fields
 * and setTextView writes them out. Opening-hours strings equal to one of two status resources go
 * to the status label; all others become new small rows.
 */
package com.belromex.app.ui.activity;

import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.model.MerchantDetailManager;
import com.belromex.app.ui.view.TitleBarView;

public class MerchantBusinessActivity02 extends BaseActivity {
    private View mRootView;
    private String mAddress;
    private String mContact;
    private String mDesc;
    private String mMainBusiness;
    private TitleBarView mTitleBarView;
    private TextView mTv_in_merchant_bussiness_localtion;
    private TextView mTv_in_merchant_bussiness_tel;
    private TextView mTv_in_merchant_bussiness_desc_01;
    private TextView mTv_in_merchant_bussiness_desc_02;
    private TextView mTv_in_merchant_bussiness_main_bussiness_detail;
    private TextView mTv_in_merchant_detail_info_is_working;
    private LinearLayout mLl_in_merchant_business_shop_time;
    private ImageView mImageViewLeft;

    @Override
    public View setInitView() {
        mRootView = View.inflate(this, R.layout.activity_merchant_business, null);
        mTitleBarView = new TitleBarView(mRootView);
        return mRootView;
    }

    @Override
    public void initView() {

        /*
        初始化控件
         */
        mTv_in_merchant_bussiness_localtion = (TextView) mRootView.findViewById(R.id.tv_in_merchant_bussiness_localtion);
        mTv_in_merchant_bussiness_tel = (TextView) mRootView.findViewById(R.id.tv_in_merchant_bussiness_tel);
        mTv_in_merchant_bussiness_desc_01 = (TextView) mRootView.findViewById(R.id.tv_in_merchant_bussiness_desc_01);
        mTv_in_merchant_bussiness_desc_02 = (TextView) mRootView.findViewById(R.id.tv_in_merchant_bussiness_desc_02);
        mTv_in_merchant_bussiness_main_bussiness_detail = (TextView) mRootView.findViewById(R.id.tv_in_merchant_bussiness_main_bussiness_detail);
        mTv_in_merchant_detail_info_is_working = (TextView) mRootView.findViewById(R.id.tv_in_merchant_detail_info_is_working);

        mLl_in_merchant_business_shop_time = (LinearLayout) mRootView.findViewById(R.id.ll_in_merchant_business_shop_time);

        mImageViewLeft = mTitleBarView.getImageViewLeft();
        // The activity is the click listener, and onClick reacts only to iv_title_back, so this
        // image must carry that id.
        mImageViewLeft.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // Requires mMerChantBean to be set; a null bean fails at the first getter below.
        MerChantBean merChantBean = MerchantDetailManager.getInstance().mMerChantBean;
        String mainBusiness = MerchantDetailManager.getInstance().mMainBusiness;

        mDesc = merChantBean.getDesc();
        mMainBusiness = mainBusiness;
        mAddress = merChantBean.getAddress();
        mContact = merChantBean.getContact();
        mTitleBarView.setTitle(merChantBean.getTitle());

        setTextView();
    }

    public void setTextView() {
        mTv_in_merchant_bussiness_localtion.setText(mAddress);
        mTv_in_merchant_bussiness_tel.setText(mContact);
        mTv_in_merchant_bussiness_main_bussiness_detail.setText(mMainBusiness);
        // A null or empty description hides both description views. Otherwise the text is rendered
        // as HTML.
        if (!TextUtils.isEmpty(mDesc)) {
            mTv_in_merchant_bussiness_desc_01.setText(Html.fromHtml(mDesc));
        } else {
            mTv_in_merchant_bussiness_desc_01.setVisibility(View.GONE);
            mTv_in_merchant_bussiness_desc_02.setVisibility(View.GONE);
        }

        /*
        店家营业时间显示
         */
        for (String timeStr : MerchantDetailManager.getInstance().mShopTimeData) {
            if (timeStr.equals(getString(R.string.merchant_detail_business_working_none)) ||
                    timeStr.equals(getString(R.string.merchant_detail_business_working))) {
                mTv_in_merchant_detail_info_is_working.setText(timeStr);
            } else {
                TextView textView = new TextView(this);
                textView.setTextSize(11f);
                textView.setTextColor(ContextCompat.getColor(this, R.color.text_color_for_store));
                textView.setText(timeStr);

                mLl_in_merchant_business_shop_time.addView(textView);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }
}
