/*
 * Keeps one shared, paged list of discovery feeds plus id-keyed maps of the items, merchants,
 * albums, creators and users those feeds refer to. getFeedList sends the last feed's id and time
 * as a cursor. Each response is appended to the list and merged into the maps, then the cursor
 * advances. An EventBus event then reports that the page arrived and whether more exist. Status 0
 * starts over from an empty state, and status 1 loads the following page.
 */
package com.belromex.app.model;

import android.support.v4.util.LongSparseArray;

import com.belromex.app.bean.AlbumBean;
import com.belromex.app.bean.CreatorInfoBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.bean.UserInfoBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsFeed;

/**
 * 发现数据管理
 */

public class FeedManager {
    private static FeedManager ourInstance = new FeedManager();
    /**
     * Together with mFeedTime, this is the paging cursor, copied from the last feed received. Zero
     * means "start from the newest".
     */
    private long mFeedId;
    private int mFeedTime;
    public List<CsFeed.Feed> mFeedsList = new ArrayList<CsFeed.Feed>();

    /**
     * These maps are created only by a status 0 call. They stay null until the first refresh, so a
     * refresh must come before any next-page load.
     */
    public LongSparseArray<ItemBean> mItemsLSAMap;
    public LongSparseArray<MerChantBean> mMerchantsLSAMap;
    public LongSparseArray<AlbumBean> mAlbumsLSAMap;
    public LongSparseArray<CreatorInfoBean> mCreatorsLSAMap;
    public LongSparseArray<UserInfoBean> mUserInfosLSAMap;


    public static FeedManager getInstance() {
        return ourInstance;
    }

    private FeedManager() {
    }

    public void getFeedList(final int status){
        CsFeed.GetFeedListRequest.Builder builder = CsFeed.GetFeedListRequest.newBuilder();
        if(status == 0){
            // A refresh replaces every collection with a new instance and zeroes the cursor. Lists
            // handed out earlier keep their old contents.
            mFeedsList = new ArrayList<CsFeed.Feed>();
            mItemsLSAMap = new LongSparseArray<ItemBean>();
            mMerchantsLSAMap = new LongSparseArray<MerChantBean>();
            mAlbumsLSAMap = new LongSparseArray<AlbumBean>();
            mCreatorsLSAMap = new LongSparseArray<CreatorInfoBean>();
            mUserInfosLSAMap = new LongSparseArray<UserInfoBean>();
            mFeedId = 0;
            mFeedTime = 0;
        }
        builder.setRefFeedTime(mFeedTime);
        builder.setRefFeedId(mFeedId);

        INetEngineListener<CsFeed.GetFeedListResponse> listener = new INetEngineListener<CsFeed.GetFeedListResponse>() {

            @Override
            public void onSuccess(CsFeed.GetFeedListResponse result) {
                List<CsFeed.Feed> feedsList = result.getFeedsList();
                mFeedsList.addAll(feedsList);
                ClassUtil.convertItemList2ItemBeanMap(result.getItemsList(), mItemsLSAMap);
                ClassUtil.conventMerChantList2MerChantBeanMap(result.getMerchantsList(), mMerchantsLSAMap);
                ClassUtil.convertAlbumList2AlbumBeanMap(result.getAlbumsList(), mAlbumsLSAMap);
                ClassUtil.conventCreatorInfoList2CreatorInfoBeanMap(result.getCreatorsList(), mCreatorsLSAMap);
                ClassUtil.conventUserInfoList2UserInfoBeanMap(result.getUsersList(), mUserInfosLSAMap);

                // 以最后一条动态作为下一页的请求游标
                if (!mFeedsList.isEmpty()) {
                    // If the list is still empty after a response, the cursor keeps its previous
                    // value, which is zero right after a refresh.
                    CsFeed.Feed feed = mFeedsList.get(mFeedsList.size() - 1);
                    mFeedId = feed.getFeedId();
                    mFeedTime = feed.getFeedTime();
                }
                // Event 32 follows a refresh and 33 follows a next page, both carrying
                // result.getMore(). Any other status updates the data but posts nothing. A failure
                // posts 39 for every status.
                if(status == 0){
                    EventBus.getDefault().post(new BusEvent(32, result.getMore()));
                }else if(status == 1){
                    EventBus.getDefault().post(new BusEvent(33, result.getMore()));
                }
            }

            @Override
            public void onFailure(int errNo, String errMsg) {
                EventBus.getDefault().post(new BusEvent(39, null));
            }
        };
        NetEngine.postRequest(builder, listener, true);
    }
}
