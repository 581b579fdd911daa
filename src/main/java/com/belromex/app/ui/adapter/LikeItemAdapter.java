/*
 * Binds the liked-items grid of MeActivity: each cell shows an ItemBean's image, name, formatted
 * price and like count. The adapter reads the list it was given on every bind, so changes to that
 * list show up once the list view is told to refresh. Recycled cells reuse their child views
 * through a ViewHolder kept in the tag, and no click listener is set here.
 */
package com.belromex.app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.ui.activity.MeActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * “我”界面（旧版）喜欢的商品格子：图片、名称、价格、喜欢数。点击由 MeActivity 进入商品详情
 */
public class LikeItemAdapter extends BaseAdapter {

    private MeActivity mActivity;
    private List<ItemBean> mItems;

    public LikeItemAdapter(MeActivity activity, List<ItemBean> items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        // getCount reports 0 for a null list, so the list view never asks for a position in that
        // case.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_for_me_like, null);
            holder = new ViewHolder();
            holder.mImg = (ImageView) convertView.findViewById(R.id.img_me_like);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_me_like_name);
            holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_me_like_price);
            holder.mTvLikeCount = (TextView) convertView.findViewById(R.id.tv_me_like_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemBean item = mItems.get(position);
        // The image URL gets a fixed suffix before loading, the same one the store thumbnails use,
        // and it is shown with the shared display options.
        ImageLoader.getInstance().displayImage(item.getImageUrl() + "!dptall", holder.mImg,
                ImageLoaderHelper.getInstance(mActivity).getDisplayOptions());
        holder.mTvName.setText(item.getName());
        // Both format strings come from resources. Each must take one argument of the type
        // getDefaultPrice or getLikeCount returns, or String.format throws.
        holder.mTvPrice.setText(String.format(mActivity.getString(R.string.String_price), item.getDefaultPrice()));
        holder.mTvLikeCount.setText(String.format(mActivity.getString(R.string.other_me_like_count), item.getLikeCount()));
        return convertView;
    }

    class ViewHolder {
        ImageView mImg;
        TextView mTvName;
        TextView mTvPrice;
        TextView mTvLikeCount;
    }
}
