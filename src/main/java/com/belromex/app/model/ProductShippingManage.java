/*
 * Keeps the shipping details of one product match in a single shared instance and fetches them
 * from the server. getProductShipping builds a request from the country code and region id read
 * from AccountManager plus the match id, and posts it with NetEngine. On success the callback
 * copies five response fields into the instance, and callers read them through the getters. Each
 * getter returns whatever was last stored, null before any store, and a failed request leaves the
 * stored values as they were.
 */
package com.belromex.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;

import cynonor.CsItem;

public class ProductShippingManage {


    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ProductShippingManage mInstance;
    public static final String PRODUCT_SHIPPING_REGION = "PRODUCT_SHIPPING_REGION";
    public static final String PRODUCT_SHIPPING_COUNTRY_CODE = "PRODUCT_SHIPPING_COUNTRY_CODE";
    /**
     * Every getInstance call replaces this, and the success callback passes it back into
     * getInstance.
     */
    static Context mContext;

    /**
     * Filled from the response's shippingimageurl.
     */
    String mBannerUrl;

    String countryimageurl;
    String countryname;
    String shippingTitle;
    String shippingInfo;

    public String getShippingInfo() {
        return shippingInfo;
    }

    public void setShippingInfo(String shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public String getBannerUrl() {
        return mBannerUrl;
    }

    public String getCountryimageurl() {
        return countryimageurl;
    }

    public void setCountryimageurl(String countryimageurl) {
        this.countryimageurl = countryimageurl;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getShippingTitle() {
        return shippingTitle;
    }

    public void setShippingTitle(String shippingTitle) {
        this.shippingTitle = shippingTitle;
    }

    public void setBannerUrl(String mBannerUrl) {
        this.mBannerUrl = mBannerUrl;
    }

    /**
     * The context is stored on every call, even when the instance already exists, so the most
     * recent caller's context is the one kept.
     */
    public static ProductShippingManage getInstance(Context context) {
        mContext = context;
        if (mInstance == null) {
            mInstance = new ProductShippingManage();
        }
        return mInstance;
    }

    private ProductShippingManage() {
    }



    /**
     * The local starts at 0, so the check always passes and the result is always AccountManager's
     * mRegionId.
     */
    public int getRegionID() {
        int reginid = 0;
        if (reginid <= 0) {
            reginid = AccountManager.getInstance().mRegionId;
        }
        return reginid;
    }

    public void setRegionID(int reginid) {
    }

    /**
     * The local starts empty, so the result is always AccountManager's mCountryCode.
     */
    public String getCountryCode() {

        String countryCode = "";
        if (TextUtils.isEmpty(countryCode)) {
           countryCode= AccountManager.getInstance().mCountryCode;
        }
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
    }


    /**
     * Returns nothing: the result arrives later in the callback, and the country code and region
     * id are read when the request is built, not when the response comes back.
     */
    public void getProductShipping(int matchId) {
        CsItem.GetMatchShippingInfoRequest.Builder builder = CsItem.GetMatchShippingInfoRequest.newBuilder();
        builder.setCountrycode(getCountryCode())
                .setRegionid(getRegionID())
                .setMatchitemid(matchId);
        NetEngine.postRequest(builder, new INetEngineListener<CsItem.GetMatchShippingInfoResponse>() {
            @Override
            public void onSuccess(CsItem.GetMatchShippingInfoResponse response) {
                // getInstance returns the same singleton, so these five writes land on this
                // object's fields.
                ProductShippingManage.getInstance(mContext).setBannerUrl(response.getShippingimageurl());
                ProductShippingManage.getInstance(mContext).setCountryimageurl(response.getCountryimageurl());
                ProductShippingManage.getInstance(mContext).setShippingTitle(response.getTitle());
                ProductShippingManage.getInstance(mContext).setCountryname(response.getCountryname());
                ProductShippingManage.getInstance(mContext).setShippingInfo(response.getShippinginfo());

            }

            // A failure changes nothing, and earlier shipping values stay readable.
            @Override
            public void onFailure(int ret, String errMsg) {
            }
        });
    }


}
