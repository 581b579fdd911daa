/*
 * Lays out products two per row for list screens. getCount halves the product count, rounding up;
 * getItem packs the one or two products of a row into a new list; getView binds each product into
 * a cached cell of a two-cell holder. Taps open ProductDetailActivity with flags for the buy bar
 * or the group order. The like button sends one request at a time through OperaRequestManager and
 * redraws the list when that request finishes.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.net.OperaRequestListener;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.joooonho.SelectableRoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单品列表（分类、搜索结果、图集、地点等页面共用），每行两个单品，第 p 行显示 2p 和 2p+1。
 * 点单品进入详情，点"购买"进入详情并打开购买栏，点"拼单"进入详情的拼单；喜欢按钮直接发请求，成功或失败后刷新列表。
 */
public class CategoryItemAdapter extends BaseAdapter {
    private List<ItemBean> mDates;
    private Activity mContext;
    /**
     * Display options are fetched once in the constructor and reused for every product image.
     */
    private DisplayImageOptions mOptions;
    /**
     * 正在发喜欢请求，一次只发一个
     */
    private boolean mIsRequesting;

    public CategoryItemAdapter(Activity context, List<ItemBean> dates) {
        mContext = context;
        mDates = dates;
        mOptions = ImageLoaderHelper.getInstance(mContext).getDisplayOptions();
    }

    // 每行两个单品
    @Override
    public int getCount() {
        // For example, 5 products give (5 + 1) / 2 = 3 rows, and the last row holds only index 4;
        // an empty or null list gives 0 rows.
        int count = (mDates != null ? mDates.size() : 0);
        return (count + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        // Builds a fresh list on each call. For row 2 of 5 products, index 5 fails the check, so
        // the list holds only index 4.
        List<ItemBean> result = new ArrayList<ItemBean>();
        result.add(mDates.get(position * 2));
        if (position * 2 + 1 < mDates.size()) {
            result.add(mDates.get(position * 2 + 1));
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // 根布局的两个子控件分别是左格和右格
            convertView = View.inflate(mContext, R.layout.item2_for_category, null);
            ViewGroup vg = (ViewGroup) convertView;
            // Both cells are wired once per inflated row, so later binds only set data and
            // listeners on the cached views.
            for (int i = 0; i < 2; i++) {
                Holder.Holderitem item = holder.mHolderitems[i];
                LinearLayout cell = (LinearLayout) vg.getChildAt(i);
                item.mRoot = cell;
                item.mAddCart = (RelativeLayout) cell.findViewById(R.id.img_add_cart);
                item.mCrowd = (RelativeLayout) cell.findViewById(R.id.img_crowd);
                item.mTvName = (TextView) cell.findViewById(R.id.tv_prduct_name);
                item.mTvPrice = (TextView) cell.findViewById(R.id.tv_price);
                item.mImage = (SelectableRoundedImageView) cell.findViewById(R.id.img_item_product);
                item.mRlLikeBtnRoot = (RelativeLayout) cell.findViewById(R.id.rl_lv_item_like);
                item.mImgIsLike = (ImageView) cell.findViewById(R.id.img_item_is_like);
                item.mTvLikeState = (TextView) cell.findViewById(R.id.tv_item_like_state);
                item.mTvLikeCount = (TextView) cell.findViewById(R.id.tv_item_like_count);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        @SuppressWarnings("unchecked")
        List<ItemBean> itemBeans = (List<ItemBean>) getItem(position);
        // 只有一个单品时右格占位但不显示
        holder.mHolderitems[1].mRoot.setVisibility(itemBeans.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        // Only cells that have a product are bound; an invisible right cell keeps whatever it
        // showed before.
        for (int i = 0; i < itemBeans.size(); i++) {
            bindItem(holder.mHolderitems[i], itemBeans.get(i));
        }
        return convertView;
    }

    private void bindItem(final Holder.Holderitem holderitem, final ItemBean item) {
        // 显示价格 = 原价 / 汇率
        String price = String.format(mContext.getString(R.string.String_price), item.getDefaultPrice() / item.getExchangeRate());
        holderitem.mTvPrice.setText(price);
        holderitem.mTvName.setText(item.getTitle());
        ImageLoader.getInstance().displayImage(item.getImageUrl() + "!dptall", holderitem.mImage, mOptions);

        holderitem.mTvLikeCount.setText(item.getLikeCount() + "");
        // The label and icon follow hasIsLike on every bind. This also replaces any in-progress
        // text left by likeItem once the list is redrawn.
        if (item.hasIsLike()) {
            holderitem.mTvLikeState.setText(mContext.getString(R.string.String_for_home_item_unlike));
            holderitem.mImgIsLike.setImageResource(R.mipmap.unlike);
        } else {
            holderitem.mTvLikeState.setText(mContext.getString(R.string.String_for_home_item_like));
            holderitem.mImgIsLike.setImageResource(R.mipmap.like);
        }
        holderitem.mRlLikeBtnRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeItem(item, holderitem);
            }
        });

        // 能直接买的显示购买，不能买的拼单商品(2、3)显示拼单
        if (item.getCannotBuyit()) {
            holderitem.mAddCart.setVisibility(View.GONE);
            boolean isCrowd = item.getIsCrowd() == 2 || item.getIsCrowd() == 3;
            holderitem.mCrowd.setVisibility(isCrowd ? View.VISIBLE : View.GONE);
        } else {
            holderitem.mAddCart.setVisibility(View.VISIBLE);
            holderitem.mCrowd.setVisibility(View.GONE);
        }

        // Each cell gets three listeners that differ only in the flags passed to goDetail: plain
        // detail, open the buy bar, or open the group order.
        holderitem.mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDetail(item, false, false);
            }
        });
        holderitem.mAddCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDetail(item, true, false);
            }
        });
        holderitem.mCrowd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDetail(item, false, true);
            }
        });
    }

    private void likeItem(ItemBean item, Holder.Holderitem holderitem) {
        // 未登录时 isUserLogin 打开登录页，不发请求
        if (mIsRequesting || !AccountManager.getInstance().isUserLogin(mContext)) {
            return;
        }
        mIsRequesting = true;
        // The label switches to an in-progress text at once and stays that way until the callback
        // redraws the list.
        holderitem.mTvLikeState.setText(mContext.getString(item.hasIsLike() ? R.string.String_for_home_item_unliking
                : R.string.String_for_home_item_liking));
        OperaRequestManager.operateLikeItem(item.getItemid(), item, new OperaRequestListener() {
            @Override
            public void onOperaSuccess() {
                // Both outcomes clear the flag and redraw, so the next tap is accepted whether or
                // not this request succeeded.
                mIsRequesting = false;
                notifyDataSetChanged();
            }

            @Override
            public void onOperaFailure() {
                mIsRequesting = false;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The product travels as a Serializable inside a Bundle stored under ITEM_BEAN, while the two
     * flags go as separate boolean extras. The method is public, so it can also be called from
     * outside the adapter.
     */
    public void goDetail(ItemBean item, boolean isAddCart, boolean isCrowd) {
        Intent intent = new Intent(mContext, ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(ProductDetailActivity.ITEM_BEAN, item);
        intent.putExtra(ProductDetailActivity.ITEM_BEAN, bundle);
        intent.putExtra(ProductDetailActivity.IS_ADD_CART, isAddCart);
        intent.putExtra(ProductDetailActivity.IS_CROWD, isCrowd);
        mContext.startActivity(intent);
    }

    /**
     * Only swaps the reference; call notifyReflash or notifyDataSetChanged afterwards so the grid
     * redraws.
     */
    public void setDate(List<ItemBean> dates) {
        mDates = dates;
    }

    public void notifyReflash() {
        notifyDataSetChanged();
    }

    class Holder {
        /**
         * Index 0 is the left cell and index 1 the right cell, matching the order of the row
         * layout's children.
         */
        Holderitem[] mHolderitems = new Holderitem[]{new Holderitem(), new Holderitem()};

        class Holderitem {
            View mRoot;
            TextView mTvPrice;
            TextView mTvName;
            RelativeLayout mAddCart;
            RelativeLayout mCrowd;
            SelectableRoundedImageView mImage;
            RelativeLayout mRlLikeBtnRoot;
            ImageView mImgIsLike;
            TextView mTvLikeState;
            TextView mTvLikeCount;
        }
    }
}
