/*
 * Adds items, plain or crowd-order, to the shopping cart and keeps the cart count, using NetEngine
 * for the requests. After a successful add it re-queries the count. Every count change goes
 * through setCount, which stores it in mShopCartCount and posts BusEvent 36. Messages to the user
 * are toasts shown on the main thread through mHandler, using whichever Context the latest
 * getInstance call supplied. The order is: add request, then toast and count request, then the
 * count event.
 */
package com.belromex.app.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.belromex.app.base.SysApplication;
import com.belromex.app.bean.CartCommodityBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import cynonor.CsBase;
import cynonor.CsCart;
import cynonor.CsCrowd;

/**
 * 购物车管理: 加入购物车、拼单商品加入购物车、购物车商品数量。
 * 数量变化通过 BusEvent 36 (intParam = 件数) 通知角标。
 */
public class ShopCartManager {
    private static final String TAG = "ShopCartManager";
    private static ShopCartManager mShopCartManager = new ShopCartManager();//单例

    /**
     * Replaced on every getInstance call; a toast uses the value current when the response
     * arrives, not the one from when the request was made.
     */
    private Context mContext;
    private SysApplication mApplication;
    /**
     * Network callbacks run on a worker thread, so toasts are posted here to run on the main
     * looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 最近一次取得的购物车件数
     */
    public int mShopCartCount;

    private ShopCartManager() {
    }

    /**
     * 每次调用都换成传入的 context, 提示信息显示在它上面
     */
    public static ShopCartManager getInstance(Context context, SysApplication application) {
        mShopCartManager.mContext = context;
        mShopCartManager.mApplication = application;
        return mShopCartManager;
    }

    /**
     * 加入购物车, 成功后刷新购物车件数
     */
    public void addToShopCart(CartCommodityBean bean) {
        CsCart.AppendSalesCartRequest.Builder builder = CsCart.AppendSalesCartRequest.newBuilder();
        builder.setItemId(bean.getItemID());
        builder.setQty(bean.getQty());
        // Optional fields are set only when present, since protobuf setters reject null.
        if (bean.getNote() != null) {
            builder.setNote(bean.getNote());
        }
        //尺码
        if (bean.getSizePairIntInt() != null) {
            // The size pair goes into extend_attrs first, followed by the other attributes, so
            // both share the one repeated field.
            builder.addExtendAttrs(bean.getSizePairIntInt());
        }
        //其他属性
        if (bean.getExtendAttrs() != null) {
            builder.addAllExtendAttrs(bean.getExtendAttrs());
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.AppendSalesCartResponse>() {
            @Override
            public void onSuccess(CsCart.AppendSalesCartResponse response) {
                // The toast and the count refresh both start from the network thread; the refresh
                // is a second request, so the badge updates somewhat later.
                showToast("已加入购物车");
                getSaleCartCount();
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                LogUtils.d(TAG, "AppendSalesCart failure: " + ret + " " + errMsg);
                // Shows the server's message when it has one, otherwise a generic failure text.
                showToast(TextUtils.isEmpty(errMsg) ? "加入购物车失败" : errMsg);
            }
        });
    }

    /**
     * 拼单商品加入购物车, 成功后刷新购物车件数
     */
    public void addCrowdToCartRequest(int crowdId, int itemId, int qty, String note, List<CsBase.PairIntInt> extendAttrs) {
        CsCrowd.AddCrowdToCartRequest.Builder builder = CsCrowd.AddCrowdToCartRequest.newBuilder();
        builder.setCrowdId(crowdId);
        builder.setItemId(itemId);
        builder.setQty(qty);
        // Same rule as in addToShopCart: null fields are left unset.
        if (note != null) {
            builder.setNote(note);
        }
        if (extendAttrs != null) {
            builder.addAllExtendAttrs(extendAttrs);
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsCrowd.AddCrowdToCartResponse>() {
            @Override
            public void onSuccess(CsCrowd.AddCrowdToCartResponse response) {
                showToast("已加入购物车");
                getSaleCartCount();
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                LogUtils.d(TAG, "AddCrowdToCart failure: " + ret + " " + errMsg);
                showToast(TextUtils.isEmpty(errMsg) ? "加入购物车失败" : errMsg);
            }
        });
    }

    /**
     * 取购物车件数, 存入 mShopCartCount 并发出 BusEvent 36。未登录时为 0, 不发请求。
     */
    public void getSaleCartCount() {
        // When logged out the count is set to 0 and the event is posted on the caller's thread,
        // with no network call.
        if (!AccountManager.isLogin) {
            setCount(0);
            return;
        }
        CsCart.GetCartInfoNumRequset.Builder builder = CsCart.GetCartInfoNumRequset.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsCart.GetCartInfoNumResponse>() {
            @Override
            public void onSuccess(CsCart.GetCartInfoNumResponse response) {
                setCount(response.getCount());
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Only logged; mShopCartCount and the badge keep their last value.
                LogUtils.d(TAG, "GetCartInfoNum failure: " + ret + " " + errMsg);
            }
        });
    }

    private void setCount(int count) {
        mShopCartCount = count;
        // The count travels as the event's int parameter; for example, a cart of 3 items posts
        // event 36 carrying 3.
        EventBus.getDefault().post(new BusEvent(36, null, count));
    }

    private void showToast(final String msg) {
        // Read once so the Runnable uses the same Context that passed the null check, even if
        // getInstance replaces it before the post runs.
        final Context context = mContext;
        if (context == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
