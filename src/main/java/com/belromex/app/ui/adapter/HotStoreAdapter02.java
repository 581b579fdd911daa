/*
 * Binds the store list in one of two modes, chosen by whether mMerchants is null: blank
 * placeholder rows, or one row per merchant. A merchant row shows the logo, the name, the address
 * or the description depending on the biz type, a follow button and up to three item thumbnails. A
 * thumbnail is found in two steps: the pairs map gives the item ids for the merchant id, and the
 * items map gives the ItemBean for each id. A follow click records the row in mPosition before it
 * calls OperaRequestManager. The header opens the merchant detail, and a thumbnail opens the
 * product detail with the item serialized.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.ui.activity.MerChantDetailActivity02;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 门店(热门商家)列表：每行一个商家和它的几件单品。
 * 商家的单品id来自 StoreManager 处理过的 pairs (商家id -> 单品id列表)，单品从单品map里取。
 * 点关注时记下行号 mPosition，StoreFragment 收到关注结果(事件17)后用它替换列表中的商家。
 */
public class HotStoreAdapter02 extends BaseAdapter {
    private static final int MAX_ITEMS = 3;// 每行最多显示的单品数

    private List<MerChantBean> mMerchants;
    private LongSparseArray<ItemBean> mItemsMap;
    private LongSparseArray<List<Long>> mPairsMap;
    private int mScreenWidth;
    private int mBizType;// 1 市场 2 品牌
    /**
     * Read only when mMerchants is null. The full constructor leaves it at 0.
     */
    private int mPlaceholderCount;

    /**
     * 最后一次点关注的行
     */
    public int mPosition;

    public HotStoreAdapter02(List<MerChantBean> merchants, LongSparseArray<ItemBean> itemsMap,
                             LongSparseArray<List<Long>> pairsMap, int screenWidth, int bizType) {
        mMerchants = merchants;
        mItemsMap = itemsMap;
        mPairsMap = pairsMap;
        mScreenWidth = screenWidth;
        mBizType = bizType;
    }

    /**
     * 占位用：显示 placeholderCount 条空白行
     */
    public HotStoreAdapter02(int placeholderCount) {
        // Leaves the merchant list and both maps null, which is what getCount, getItem and getView
        // test to pick the placeholder mode.
        mPlaceholderCount = placeholderCount;
    }

    @Override
    public int getCount() {
        // A null merchant list means placeholder mode, where the row count is the requested
        // placeholder count.
        return mMerchants == null ? mPlaceholderCount : mMerchants.size();
    }

    @Override
    public Object getItem(int position) {
        // In placeholder mode there is no bean behind a row, so callers receive null.
        return mMerchants == null ? null : mMerchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent's context must be an Activity or this cast throws. It is used to start the
        // detail screens and for the image options.
        final Activity context = (Activity) parent.getContext();
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_for_hot_store, null);
            holder = new ViewHolder();
            holder.mRlMerchant = convertView.findViewById(R.id.rl_hot_store_merchant);
            holder.mIvLogo = (ImageView) convertView.findViewById(R.id.iv_hot_store_logo);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_hot_store_name);
            holder.mTvDesc = (TextView) convertView.findViewById(R.id.tv_hot_store_desc);
            holder.mTvFollow = (TextView) convertView.findViewById(R.id.tv_hot_store_follow);
            holder.mLlItems = (LinearLayout) convertView.findViewById(R.id.ll_hot_store_items);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Thumbnails are added as new child views on every bind, so the container is emptied
        // first. Without this, a recycled row would keep the previous merchant's images in
        // addition to its own.
        holder.mLlItems.removeAllViews();
        if (mMerchants == null) {
            // A recycled view may still hold a real merchant, so its logo, texts and header
            // listener are cleared. The follow button is made INVISIBLE, not GONE, so the blank
            // row keeps the space of a real one.
            holder.mIvLogo.setImageDrawable(null);
            holder.mTvName.setText("");
            holder.mTvDesc.setText("");
            holder.mTvFollow.setVisibility(View.INVISIBLE);
            holder.mRlMerchant.setOnClickListener(null);
            return convertView;
        }

        final MerChantBean merchant = mMerchants.get(position);
        ImageLoader.getInstance().displayImage(merchant.getLogo(), holder.mIvLogo,
                ImageLoaderHelper.getInstance(context).getDisplayOptions());
        holder.mTvName.setText(merchant.getTitle());
        // 市场显示地址，品牌显示简介
        holder.mTvDesc.setText(mBizType == 2 ? merchant.getDesc() : merchant.getAddress());
        holder.mTvFollow.setVisibility(View.VISIBLE);
        holder.mTvFollow.setText(context.getString(merchant.is_follow() ? R.string.String_for_home_item_not_add_attention
                : R.string.String_for_home_item_add_attention));
        holder.mTvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the request is sent, so the code that handles the follow result
                // can find the row. Only the latest click is kept, so if two requests are pending,
                // both results see the second row.
                mPosition = position;
                OperaRequestManager.operateLikeMerchant(merchant.getMerchantid(), merchant, context, null);
            }
        });
        holder.mRlMerchant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MerChantDetailActivity02.class);
                intent.putExtra(MerChantDetailActivity02.MERCHANT_ID, merchant.getMerchantid());
                context.startActivity(intent);
            }
        });

        // 单品图：一行三张正方形，宽度按屏幕宽度减去左右边距和间隔平分
        List<Long> itemIds = mPairsMap == null ? null : mPairsMap.get(merchant.getMerchantid());
        // A merchant with no entry in the pairs map, or no pairs map at all, gets an empty
        // thumbnail strip.
        if (itemIds != null) {
            int gap = UIUtils.dip2px(context, 6);
            // Example: a screen width of 1080 px, with dip2px giving 18 for the gap and 60 for the
            // 20 dp margin, gives (1080 - 60 - 2 * 18) / 3 = 328 px per side. Integer division
            // drops any remainder.
            int size = (mScreenWidth - UIUtils.dip2px(context, 20) - gap * (MAX_ITEMS - 1)) / MAX_ITEMS;
            int count = 0;
            for (Long itemId : itemIds) {
                // An id that is missing from the item map is skipped without counting toward the
                // three, so a later id can fill that slot.
                final ItemBean item = mItemsMap.get(itemId);
                if (item == null) {
                    continue;
                }
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackgroundResource(R.color.tabs_image_bg);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                // The margin goes only between images. Three images plus two gaps therefore add up
                // to exactly the width the size was computed from.
                if (count > 0) {
                    params.leftMargin = gap;
                }
                holder.mLlItems.addView(imageView, params);
                ImageLoader.getInstance().displayImage(item.getImageUrl() + "!dptall", imageView,
                        ImageLoaderHelper.getInstance(context).getDisplayOptions());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProductDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The item is wrapped in a Bundle, and that Bundle is put under the same
                        // ITEM_BEAN key. The receiving screen therefore finds a Bundle, not the
                        // bean, under that key.
                        bundle.putSerializable(ProductDetailActivity.ITEM_BEAN, item);
                        intent.putExtra(ProductDetailActivity.ITEM_BEAN, bundle);
                        context.startActivity(intent);
                    }
                });
                // Only images actually added are counted, and the loop stops once MAX_ITEMS are
                // shown, however many ids remain.
                if (++count == MAX_ITEMS) {
                    break;
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views. The holder is stored as the row's tag so a recycled row skips
     * findViewById.
     */
    static class ViewHolder {
        View mRlMerchant;
        ImageView mIvLogo;
        TextView mTvName;
        TextView mTvDesc;
        TextView mTvFollow;
        LinearLayout mLlItems;
    }
}
