/*
 * Process-wide holder. The platform runs onCreate before any screen; it fills the static instance,
 * context, main-thread Handler and image loader, and the static getters return null if called
 * before that. The cart count and the payment screen name are static. The payment code, parcel id,
 * gift card order, search history and protocol cache are instance fields, reached through
 * getInstance. The collection getters hand out the live objects, so callers change them in place.
 */
package com.belromex.app.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.google.protobuf.GeneratedMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application. onCreate keeps the running instance, its context and a main-thread Handler in
 * static fields and initializes the image loader. It also holds state shared by the screens: the
 * cart count, the payment in progress, the search history and BaseProtocol's memory cache.
 * <p>
 * The constructor does nothing, so a stray new SysApplication() leaves the running instance in
 * place; getInstance is static and returns that instance.
 */
public class SysApplication extends Application {

    private static SysApplication mInstance;
    private static Context mContext;
    private static Handler mHandler;
    private static ImageLoader mImageLoader;

    /**
     * Simple name of the screen that started the payment in progress, "" when none. It travels
     * with the payment result event (83), and an empty value lets PaymentManager close the loading
     * view itself.
     */
    public static String mCurrentRequestPayment = "";

    /**
     * 购物车商品数量
     */
    private static int mQtyCount;

    /**
     * Which success page a paid Alipay order opens (4116 cart, 4117 gift card, 4130 parcel
     * recharge, 4131 parcel detail).
     */
    private int mPaymentRequestCode;

    /**
     * 支付成功后打开的包裹
     */
    private long mParcelId;

    /**
     * 礼品卡订单号
     */
    private String mGiftCardOrderNo;

    /**
     * BaseProtocol's memory cache, keyed by the MD5 of request and url. Written from network
     * threads, hence synchronized.
     */
    private final Map<String, GeneratedMessage> mProtocolMap = Collections.synchronizedMap(new HashMap<String, GeneratedMessage>());

    /**
     * 搜索历史，最近的在前
     */
    private final List<String> mSerachHistoryList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mContext = this;
        // onCreate runs on the main thread, so this Handler posts to the main thread.
        mHandler = new Handler();
        mImageLoader = ImageLoader.getInstance();
        // init has to run before any image is loaded through getImageLoader. The library's default
        // configuration is used.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    public static SysApplication getInstance() {
        return mInstance;
    }

    /**
     * The application itself, so callers may cast it to SysApplication.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 主线程的Handler
     */
    public static Handler getHandler() {
        return mHandler;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static int getQtyCount() {
        return mQtyCount;
    }

    public static void setQtyCount(int qtyCount) {
        // Stores whatever is passed, with no bounds check.
        mQtyCount = qtyCount;
    }

    public int getPaymentRequestCode() {
        return mPaymentRequestCode;
    }

    public void setPaymentRequestCode(int paymentRequestCode) {
        mPaymentRequestCode = paymentRequestCode;
    }

    public long getParcelId() {
        return mParcelId;
    }

    /**
     * Null until an order number is stored; the success page then keeps its layout text.
     */
    public String getGiftCardOrderNo() {
        return mGiftCardOrderNo;
    }

    public void setGiftCardOrderNo(String giftCardOrderNo) {
        mGiftCardOrderNo = giftCardOrderNo;
    }

    public Map<String, GeneratedMessage> getProtocolMap() {
        // Returns the synchronized map itself. Single get and put calls are synchronized, but
        // iterating over it requires holding the map's lock.
        return mProtocolMap;
    }

    public List<String> getSerachHistoryList() {
        // Returns the live list, not a copy. It is a plain ArrayList with no locking of its own.
        return mSerachHistoryList;
    }

    /**
     * 检查是否安装了微信
     */
    public boolean checkWxInstall() {
        try {
            // Asks PackageManager for the package by name with no flags. Only whether the package
            // exists matters, so the returned info is discarded.
            getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the sign that the package is not installed.
            return false;
        }
    }
}
