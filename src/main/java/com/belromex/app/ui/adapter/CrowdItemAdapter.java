/*
 * Lists the items of a crowd with their crowd price, pairing each item by position with an
 * optional discount from a separate list. getView converts the item's default price by its
 * exchange rate and multiplies it by the discount. It shows the undiscounted price struck through
 * only when the price is really reduced. Tapping a row converts the item with ClassUtil and opens
 * the attend-crowd screen through goAttendCrowd.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.ui.activity.AttendCrowdActivity;
import com.belromex.app.utils.ClassUtil;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsBase;

/**
 * 拼单详情中的单品: 图片、标题、拼单价 (原价乘折扣) 和划掉的原价。
 * 折扣与单品按位置对应, 没有折扣的位置按原价。点击一行进入该单品的参加拼单页。
 */
public class CrowdItemAdapter extends BaseAdapter {
    private Activity mContext;
    private List<CsBase.Item> mItems;
    /**
     * May be null or shorter than mItems; a position with no entry, or with a zero or negative
     * entry, counts as no discount.
     */
    private List<Float> mDiscounts;

    public CrowdItemAdapter(Activity context, List<CsBase.Item> items, List<Float> discounts) {
        mContext = context;
        mItems = items;
        mDiscounts = discounts;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public CsBase.Item getItem(int position) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_for_crowd_item, parent, false);
            holder = new ViewHolder();
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_crowd_item_image);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_crowd_item_title);
            holder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_crowd_item_crowd_price);
            holder.mTvOldPrice = (TextView) convertView.findViewById(R.id.tv_crowd_item_old_price);
            // Set once when the row is inflated, because the paint stays with the reused view.
            // setFlags replaces the paint's flags with exactly these two.
            holder.mTvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CsBase.Item item = getItem(position);
        ImageLoader.getInstance().displayImage(item.getImageUrl() + "!moblist", holder.mIvImage,
                ImageLoaderHelper.getInstance(mContext).getDisplayOptions());
        holder.mTvTitle.setText(item.getTitle());
        // A zero or negative exchange rate is treated as 1, so the division below never divides by
        // zero or flips the sign.
        float rate = item.getExchangeRate() > 0 ? item.getExchangeRate() : 1;
        float price = item.getDefaultPrice() / rate;
        // Example: a default price of 200 with rate 2 gives 100; a discount of 0.8 shows 80 with
        // 100 struck through, while no discount shows 100 and hides the old price.
        float discount = 1;
        if (mDiscounts != null && position < mDiscounts.size() && mDiscounts.get(position) > 0) {
            discount = mDiscounts.get(position);
        }
        holder.mTvPrice.setText(mContext.getString(R.string.String_price, price * discount));
        holder.mTvOldPrice.setText(mContext.getString(R.string.String_price, price));
        // Hidden when the discount is 1 or more, so a crowd price that is not lower never shows a
        // struck-through price.
        holder.mTvOldPrice.setVisibility(discount < 1 ? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAttendCrowd(ClassUtil.convertItem2ItemBean(item));
            }
        });
        return convertView;
    }

    /**
     * 进入参加拼单页; 不带拼单 id, 参加拼单页按单品取它所在的拼单
     */
    private void goAttendCrowd(ItemBean itemBean) {
        Intent intent = new Intent(mContext, AttendCrowdActivity.class);
        // The item goes inside a Bundle that is itself stored under the same ITEM_BEAN key, so the
        // receiving screen must read the Bundle first and then the item from it.
        Bundle bundle = new Bundle();
        bundle.putSerializable(AttendCrowdActivity.ITEM_BEAN, itemBean);
        intent.putExtra(AttendCrowdActivity.ITEM_BEAN, bundle);
        mContext.startActivity(intent);
    }

    static class ViewHolder {
        ImageView mIvImage;
        TextView mTvTitle;
        TextView mTvPrice;
        TextView mTvOldPrice;
    }
}
