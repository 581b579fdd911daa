/*
 * Holds one process-wide set of Universal Image Loader DisplayImageOptions. getInstance creates
 * the singleton from the context given on the first call and ignores later contexts. The two
 * getters build their options lazily once and return that same instance afterwards. The
 * rounded-corner variant builds a new one on each call, because its radius varies.
 */
package com.belromex.app.utils;

import android.content.Context;

import com.belromex.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader 的显示参数, 全应用共用一份
 */
public class ImageLoaderHelper {
    private static ImageLoaderHelper mInstance;

    private final Context mContext;
    private DisplayImageOptions mDisplayOptions;
    private DisplayImageOptions mDisplayOptionsIcon;

    private ImageLoaderHelper(Context context) {
        // The application context outlives any Activity, so the static singleton does not hold an
        // Activity; the fallback covers a context that returns no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoaderHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageLoaderHelper(context);
        }
        return mInstance;
    }

    /**
     * 商品、专辑等普通图片: 加载前清空控件, 100ms 渐入, 内存和磁盘都缓存
     */
    public synchronized DisplayImageOptions getDisplayOptions() {
        // synchronized keeps two threads from both seeing null and building separate option
        // objects.
        if (mDisplayOptions == null) {
            // resetViewBeforeLoading clears a recycled view so it does not show its previous image
            // while the new one loads.
            mDisplayOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)//加载前重置ImageView
                    .displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间
                    .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                    .build();
        }
        return mDisplayOptions;
    }

    /**
     * 用户头像: 同普通图片, 加载中、地址为空、加载失败时显示默认头像
     */
    public synchronized DisplayImageOptions getDisplayOptionsIcon() {
        if (mDisplayOptionsIcon == null) {
            mDisplayOptionsIcon = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(100))
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.mipmap.icon_default)
                    .showImageForEmptyUri(R.mipmap.icon_default)
                    .showImageOnFail(R.mipmap.icon_default)
                    .build();
        }
        return mDisplayOptionsIcon;
    }

    /**
     * 圆角头像: 默认头像占位, 图片按 cornerRadiusDp (dp) 画圆角
     */
    public DisplayImageOptions getDisplayOptionsByDefultHeadIcon(int cornerRadiusDp) {
        // dp to px with rounding: 5 dp at density 1.5 is 7.5, and adding 0.5 before the cast gives
        // 8 px.
        int cornerRadiusPx = (int) (cornerRadiusDp * mContext.getResources().getDisplayMetrics().density + 0.5f);
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPx))//圆角
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.mipmap.icon_default)
                .showImageForEmptyUri(R.mipmap.icon_default)
                .showImageOnFail(R.mipmap.icon_default)
                .build();
    }
}
