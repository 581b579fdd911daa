/*
 * Builds the product-detail header: a ViewPager of item images, a "current/total" badge and a
 * video play button. initView inflates the layout during the base constructor and wires the
 * listeners. initData swaps in a new image list and adapter, setVideoUrl stores the url that the
 * play button later sends to VideoPlayerActivity, and setImageSize sizes the pager from the screen
 * width. The pager adapter and showIndex both read the shared mImages list, so the badge total
 * always matches the page count.
 */
package com.belromex.app.ui.controller.holderView;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.ui.activity.video_player.VideoPlayerActivity;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;

/**
 * 商品详情顶部：可左右滑动的商品图片，角标显示第几张；有视频时显示播放按钮
 */
public class ProductDetailHead extends BaseHolder<List<CsBase.ItemImage>> {

    /**
     * Assigned inside initView, which runs from the super constructor, so none of these view
     * fields may get an initializer. mImages can keep its initializer only because initView does
     * not set it.
     */
    private View mRootView;
    private ViewPager mVpImages;
    private TextView mTvIndex;
    private ImageView mImgPlay;
    private List<CsBase.ItemImage> mImages = new ArrayList<CsBase.ItemImage>();
    private String mVideoUrl;

    public ProductDetailHead(Activity context) {
        super(context);
    }

    @Override
    public View initView() {
        mRootView = View.inflate(mContext, R.layout.view_for_product_detail_head, null);
        mVpImages = (ViewPager) mRootView.findViewById(R.id.vp_product_images);
        mTvIndex = (TextView) mRootView.findViewById(R.id.tv_product_image_index);
        mImgPlay = (ImageView) mRootView.findViewById(R.id.img_product_play_video);
        // The click reads mVideoUrl when it happens, so a url set later by setVideoUrl is the one
        // passed to the player.
        mImgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                intent.putExtra(VideoPlayerActivity.KEY_VIDEO_URL, mVideoUrl);
                mContext.startActivity(intent);
            }
        });
        mVpImages.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        return mRootView;
    }

    /**
     * Shows the item's images in the order the server sent them and resets to the first one.
     */
    @Override
    public void initData(List<CsBase.ItemImage> images) {
        // A null list is treated as empty. A fresh adapter is set on each call, so the pager
        // rebuilds its pages and starts at page 0, and the badge is set here for that first page.
        mImages = images != null ? images : new ArrayList<CsBase.ItemImage>();
        mVpImages.setAdapter(new ImagePagerAdapter());
        showIndex(0);
    }

    /**
     * An empty or null url hides the play button.
     */
    public void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
        mImgPlay.setVisibility(TextUtils.isEmpty(videoUrl) ? View.GONE : View.VISIBLE);
    }

    /**
     * The image area is as wide as the screen; its height follows the item's image ratio (width /
     * height). A ratio of 0 or less gives a square, e.g. 1080 px wide and 0.8 gives 1350 px.
     */
    public void setImageSize(float ratio) {
        int width = UIUtils.getScreenWidthPixels(mContext);
        int height = ratio > 0 ? (int) (width / ratio) : width;
        // Changes the layout params the pager already has from the inflated layout rather than
        // creating new ones, so any other settings in them are kept.
        ViewGroup.LayoutParams params = mVpImages.getLayoutParams();
        params.width = width;
        params.height = height;
        mVpImages.setLayoutParams(params);
    }

    private void showIndex(int position) {
        if (mImages.size() > 0) {
            mTvIndex.setVisibility(View.VISIBLE);
            // Positions are 0-based, so with 5 images the second page (position 1) shows "2/5".
            // With no images the badge is hidden.
            mTvIndex.setText((position + 1) + "/" + mImages.size());
        } else {
            mTvIndex.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mImages directly instead of keeping its own copy, so the list must only change through
     * initData, which sets a new adapter at the same time.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its ImageView, the same object instantiateItem adds to the
            // container and destroyItem removes.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            // Crops the image to fill the page, unlike the banner holder, which stretches it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(mImages.get(position).getImageUrl(), imageView,
                    ImageLoaderHelper.getInstance(mContext).getDisplayOptions());
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
