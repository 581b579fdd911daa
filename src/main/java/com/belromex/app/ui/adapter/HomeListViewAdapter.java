/*
 * Renders the home feed, where each feed entry holds only ids and a type; the item, album,
 * merchant, album author and poster are resolved from maps the owner fills. getView clears the
 * reused row, shows the poster strip, then dispatches on the feed type to one of three binders.
 * Each binder fills the image, title, description and action button, and sets the row's click to
 * open the matching detail screen. A second constructor builds a placeholder adapter with no feed
 * list, whose rows stay blank and read no map. The maps are held by reference, so the owner
 * updates them and then refreshes.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.CreatorInfoBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.bean.UserInfoBean;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.ui.activity.AlbumDetailActivity;
import com.belromex.app.ui.activity.MerChantDetailActivity02;
import com.belromex.app.ui.activity.ProductDetailActivity;
import com.belromex.app.utils.ImageLoaderHelper;
import com.belromex.app.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cynonor.CsFeed;

/**
 * 首页动态列表。每条动态按 feed_type 从对应的 map 里取单品、图集或商家显示，
 * 发布者从 users 里取，图集作者从 creators 里取。
 * 喜欢/关注的结果由 OperaRequestManager 以事件 19/18/17 通知首页，首页更新 map 后刷新本列表。
 */
public class HomeListViewAdapter extends BaseAdapter {

    /**
     * Compared with the feed type in getView; any other type leaves the row with only the poster
     * strip.
     */
    public static final int FEED_TYPE_ITEM = 1;// 单品
    public static final int FEED_TYPE_ALBUM = 2;// 图集
    public static final int FEED_TYPE_MERCHANT = 3;// 商家

    /**
     * Null marks placeholder mode; getCount then uses mPlaceholderCount and getView returns blank
     * rows.
     */
    private List<CsFeed.Feed> mFeedsList;
    /**
     * Each map is keyed by ids held in feeds or beans; for example, mMerchantsMap is looked up
     * both by a feed's merchant id and by an item's merchant id.
     */
    private LongSparseArray<ItemBean> mItemsMap;
    private LongSparseArray<MerChantBean> mMerchantsMap;
    private LongSparseArray<AlbumBean> mAlbumsMap;
    private LongSparseArray<CreatorInfoBean> mCreatorsMap;
    private LongSparseArray<UserInfoBean> mUserInfosMap;
    /**
     * Stays null in placeholder mode; placeholder rows return before any code that reads it.
     */
    private Activity mContext;

    /**
     * 占位条数，大于0时列表只显示这么多条空白行（没有数据或请求失败时）
     */
    private int mPlaceholderCount;

    public HomeListViewAdapter(List<CsFeed.Feed> feedsList, LongSparseArray<ItemBean> itemsMap,
                               LongSparseArray<MerChantBean> merchantsMap, LongSparseArray<AlbumBean> albumsMap,
                               LongSparseArray<CreatorInfoBean> creatorsMap, LongSparseArray<UserInfoBean> userInfosMap,
                               Activity context) {
        mFeedsList = feedsList;
        mItemsMap = itemsMap;
        mMerchantsMap = merchantsMap;
        mAlbumsMap = albumsMap;
        mCreatorsMap = creatorsMap;
        mUserInfosMap = userInfosMap;
        mContext = context;
    }

    /**
     * 占位用：显示 placeholderCount 条空白行
     */
    public HomeListViewAdapter(int placeholderCount) {
        // Leaves the list, maps and activity null, so getCount returns this count and getView
        // stops after clearing the row.
        mPlaceholderCount = placeholderCount;
    }

    @Override
    public int getCount() {
        if (mFeedsList == null) {
            return mPlaceholderCount;
        }
        return mFeedsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for placeholder rows, as no feed stands behind them.
        return mFeedsList == null ? null : mFeedsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates from the parent's context rather than mContext, which lets placeholder rows
            // inflate while mContext is null.
            convertView = View.inflate(parent.getContext(), R.layout.item_for_home_feed, null);
            holder = new ViewHolder();
            holder.mLlUser = (LinearLayout) convertView.findViewById(R.id.ll_home_feed_user);
            holder.mIvUserIcon = (ImageView) convertView.findViewById(R.id.iv_home_feed_user_icon);
            holder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_home_feed_user_name);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_home_feed_time);
            holder.mIvImage = (ImageView) convertView.findViewById(R.id.iv_home_feed_image);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_home_feed_title);
            holder.mTvDesc = (TextView) convertView.findViewById(R.id.tv_home_feed_desc);
            holder.mTvAction = (TextView) convertView.findViewById(R.id.tv_home_feed_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 复用的行先清空
        holder.mLlUser.setVisibility(View.GONE);
        // Each binder below fills only some views and returns early when its bean is absent, so
        // every view and listener it might set is reset here first; without this, a reused row
        // would show the image, text or clicks of an earlier feed.
        holder.mIvImage.setImageDrawable(null);
        holder.mTvTitle.setText("");
        holder.mTvDesc.setText("");
        holder.mTvAction.setVisibility(View.GONE);
        holder.mTvAction.setOnClickListener(null);
        convertView.setOnClickListener(null);

        // Placeholder mode stops here, leaving a cleared blank row.
        if (mFeedsList == null) {
            return convertView;
        }

        CsFeed.Feed feed = mFeedsList.get(position);
        showUser(holder, feed);
        // A bean absent from its map reaches the binder as null, and the row then stays blank
        // apart from the poster strip.
        switch (feed.getFeedType()) {
            case FEED_TYPE_ITEM:
                showItem(holder, convertView, mItemsMap.get(feed.getItemId()));
                break;
            case FEED_TYPE_ALBUM:
                showAlbum(holder, convertView, mAlbumsMap.get(feed.getAlbumId()));
                break;
            case FEED_TYPE_MERCHANT:
                showMerchant(holder, convertView, mMerchantsMap.get(feed.getMerchantId()));
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * 发布者和发布时间，系统推荐的动态没有发布者
     */
    private void showUser(ViewHolder holder, CsFeed.Feed feed) {
        // Looked up by the feed's uin; when there is no entry, the strip stays hidden as reset in
        // getView.
        UserInfoBean user = mUserInfosMap.get(feed.getUin());
        if (user == null) {
            return;
        }
        holder.mLlUser.setVisibility(View.VISIBLE);
        holder.mTvUserName.setText(user.getNickname());
        holder.mTvTime.setText(TimeUtils.getDateStyle(feed.getFeedTime()));
        // The default icon is set first, so a reused row never shows the previous poster's avatar
        // while loading or when this poster has no avatar.
        holder.mIvUserIcon.setImageResource(R.mipmap.icon_default);
        if (!TextUtils.isEmpty(user.avatar)) {
            // Appends "!small9" to the avatar URL and uses the icon display options instead of the
            // general ones.
            ImageLoader.getInstance().displayImage(user.avatar + "!small9", holder.mIvUserIcon,
                    ImageLoaderHelper.getInstance(mContext).getDisplayOptionsIcon());
        }
    }

    private void showItem(ViewHolder holder, View convertView, final ItemBean item) {
        if (item == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(item.getImageUrl() + "!dptall", holder.mIvImage,
                ImageLoaderHelper.getInstance(mContext).getDisplayOptions());
        holder.mTvTitle.setText(item.getTitle());
        // 显示价格 = 原价 / 汇率，后面跟商家名
        String price = String.format(mContext.getString(R.string.String_price), item.getDefaultPrice() / item.getExchangeRate());
        MerChantBean merchant = mMerchantsMap.get(item.getMerchantId());
        if (merchant != null) {
            price = price + "  " + merchant.getTitle();
        }
        holder.mTvDesc.setText(price);

        holder.mTvAction.setVisibility(View.VISIBLE);
        // Shows the unlike text when hasIsLike is true and the like text otherwise, followed by a
        // space and the like count.
        holder.mTvAction.setText(mContext.getString(item.hasIsLike() ? R.string.String_for_home_item_unlike
                : R.string.String_for_home_item_like) + " " + item.getLikeCount());
        holder.mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bean itself along with its id; the row's label changes only after the
                // list is refreshed.
                OperaRequestManager.operateLikeItem(item.getItemid(), item, mContext, null);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                // The item goes in a Bundle stored under the same ITEM_BEAN key, so the detail
                // screen must read the Bundle first.
                bundle.putSerializable(ProductDetailActivity.ITEM_BEAN, item);
                intent.putExtra(ProductDetailActivity.ITEM_BEAN, bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void showAlbum(ViewHolder holder, View convertView, final AlbumBean album) {
        if (album == null) {
            return;
        }
        // 封面可能是逗号分隔的多张图，取第一张
        String cover = album.getCover();
        // An empty cover leaves the image as cleared by the reset in getView.
        if (!TextUtils.isEmpty(cover)) {
            ImageLoader.getInstance().displayImage(cover.split(",")[0], holder.mIvImage,
                    ImageLoaderHelper.getInstance(mContext).getDisplayOptions());
        }
        holder.mTvTitle.setText(album.getTitle());
        String desc = String.format(mContext.getString(R.string.String_album_item_count), album.getTotal());
        // The author is looked up in the creators map; when found, its nickname and two spaces go
        // before the count text.
        CreatorInfoBean creator = mCreatorsMap.get(album.getAuthor());
        if (creator != null) {
            desc = creator.getNickname() + "  " + desc;
        }
        holder.mTvDesc.setText(desc);

        holder.mTvAction.setVisibility(View.VISIBLE);
        // An isFollow of 1 selects the not-add-attention label; any other value, including 0,
        // selects add-attention.
        holder.mTvAction.setText(mContext.getString(album.getIsFollow() == 1 ? R.string.String_for_home_item_not_add_attention
                : R.string.String_for_home_item_add_attention));
        holder.mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperaRequestManager.operateLikeAlbum(album.getAlbumId(), album, mContext, null);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AlbumDetailActivity.class);
                Bundle bundle = new Bundle();
                // Same nesting as for items: the album is stored in a Bundle under ALBUM, and that
                // Bundle is stored under ALBUM again.
                bundle.putSerializable(AlbumDetailActivity.ALBUM, album);
                intent.putExtra(AlbumDetailActivity.ALBUM, bundle);
                mContext.startActivity(intent);
            }
        });
    }

    private void showMerchant(ViewHolder holder, View convertView, final MerChantBean merchant) {
        if (merchant == null) {
            return;
        }
        // The logo URL is used as is; unlike item images and avatars, no suffix is appended.
        ImageLoader.getInstance().displayImage(merchant.getLogo(), holder.mIvImage,
                ImageLoaderHelper.getInstance(mContext).getDisplayOptions());
        holder.mTvTitle.setText(merchant.getTitle());
        holder.mTvDesc.setText(String.format(mContext.getString(R.string.String_merchant_follow_count), merchant.getFollow_num()));

        holder.mTvAction.setVisibility(View.VISIBLE);
        // Uses the same two attention labels as albums, chosen by is_follow instead of a numeric
        // flag.
        holder.mTvAction.setText(mContext.getString(merchant.is_follow() ? R.string.String_for_home_item_not_add_attention
                : R.string.String_for_home_item_add_attention));
        holder.mTvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperaRequestManager.operateLikeMerchant(merchant.getMerchantid(), merchant, mContext, null);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MerChantDetailActivity02.class);
                intent.putExtra(MerChantDetailActivity02.MERCHANT_ID, merchant.getMerchantid());
                mContext.startActivity(intent);
            }
        });
    }

    static class ViewHolder {
        LinearLayout mLlUser;
        ImageView mIvUserIcon;
        TextView mTvUserName;
        TextView mTvTime;
        ImageView mIvImage;
        TextView mTvTitle;
        TextView mTvDesc;
        TextView mTvAction;
    }
}
