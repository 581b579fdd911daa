/*
 * Builds and fills one banner page for the ConvenientBanner holder interface. createView makes a
 * full-size ImageView and keeps it in a field, and UpdateUI loads the page's url into that same
 * view. So each instance serves one page, and createView must run before UpdateUI.
 */
package com.belromex.app.ui.controller.holderView;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belromex.app.R;
import com.belromex.app.utils.ImageLoaderHelper;
import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图的一页：一张铺满的网络图片，数据是图片url
 */
public class NetworkImageHolderView implements Holder<String> {
    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background color shows until the image loads, or when it fails to load.
        mImageView.setBackgroundResource(R.color.tabs_banner_bg);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Loading goes through the shared Universal Image Loader with the app's common display
        // options.
        ImageLoader.getInstance().displayImage(data, mImageView, ImageLoaderHelper.getInstance(context).getDisplayOptions());
    }
}
