/*
 * Loads the data for a merchant's detail page and keeps it in a shared singleton whose public
 * fields screens read after an EventBus notice. Each request goes out through NetEngine. The
 * success callback fills the matching fields and posts a BusEvent: 43 for detail, 44 or 46 for
 * items, 47 or 48 for followers. Every failure posts code 45 with a null payload. The item and
 * follower lists are paged: status 0 starts a fresh list and other statuses append the next page
 * to it.
 */
package com.belromex.app.model;

import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.StringUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsMerchant;

public class MerchantDetailManager {


    private static MerchantDetailManager mMerchantDetailManager = new MerchantDetailManager();
    /**
     * Holds the item pages loaded so far; it is replaced with a new empty list when status is 0,
     * and each successful page is appended to it.
     */
    public List<ItemBean> mLoaclItemList = new ArrayList<ItemBean>();
    public MerChantBean mMerChantBean;
    public List<CsBase.MerchantImage> mMerchantImagesList = new ArrayList<CsBase.MerchantImage>();
    public String mMainBusiness;
    /**
     * Image URLs in the same order as mMerchantImagesList; setImagesUrlList rebuilds it as a new
     * list.
     */
    public ArrayList<String> mImageUrlList = new ArrayList<String>();
    public List<String> mShopTimeData;
    public List<CsBase.Follower> mLocalFollowersList = new ArrayList<>();

    private MerchantDetailManager() {
    }

    public static MerchantDetailManager getInstance() {
        return mMerchantDetailManager;
    }

    /**
     * Fills mMerChantBean, mMainBusiness, both image lists and mShopTimeData from one detail
     * response, then posts event 43 with the bean.
     */
    public void getMerChantDetailRequest(long mMerchantid) {

        CsMerchant.GetMerchantDetailRequest.Builder builder02 = CsMerchant.GetMerchantDetailRequest.newBuilder();
        builder02.setMerchantId(mMerchantid);
        NetEngine.postRequest(builder02, new INetEngineListener<CsMerchant.GetMerchantDetailResponse>() {
            // This field lives on the anonymous listener; only its converted form, mShopTimeData,
            // is stored on the manager.
            public List<CsBase.MerchantShopTime> mShopTimesList;

            @Override
            public void onSuccess(final CsMerchant.GetMerchantDetailResponse response) {
                CsBase.Merchant merchant = response.getMerchant();
                mMerChantBean = ClassUtil.conventMerchant2MerChantBean(merchant);

                CsBase.MerchantBusiness merchantBusiness = response.getMerchantBusiness();
                mMainBusiness = merchantBusiness.getMainBusiness();
                // The images list must be assigned before setImagesUrlList runs, because that
                // method reads it to build the URLs.
                mMerchantImagesList = response.getMerchantImagesList();
                setImagesUrlList();
                mShopTimesList = merchantBusiness.getShopTimesList();
                mShopTimeData = StringUtils.handleShopTimeData(mShopTimesList);
                // Posted last, so a subscriber receiving 43 finds every field above already set.
                EventBus.getDefault().post(new BusEvent(43, mMerChantBean));
            }

            @Override
            public void onFailure(int ret, String errMsg) {

                EventBus.getDefault().post(new BusEvent(45, null));
            }
        });
    }

    /**
     * pageNum goes to the server as given. Status 0 is a first load that discards earlier pages;
     * any other status appends. Example: status 0 with page 1 yields a new list of page 1's items,
     * then status 1 with page 2 adds page 2's items after them.
     */
    public void getMerchantItemsList(long merchantId, final int pageNum, final int status) {

        // The reset happens at call time, before the request is sent, so the list stays empty
        // until the response arrives, and stays empty if the request fails.
        if (status == 0) {
            mLoaclItemList = new ArrayList<>();
        }
        CsMerchant.GetMerchantItemListRequest.Builder builder = CsMerchant.GetMerchantItemListRequest.newBuilder();

        builder.setPageno(pageNum);
        builder.setMerchantId(merchantId);
        NetEngine.postRequest(builder, new INetEngineListener<CsMerchant.GetMerchantItemListResponse>() {
            @Override
            public void onSuccess(final CsMerchant.GetMerchantItemListResponse response) {
                // The response's more flag becomes the event payload.
                final boolean mMore = response.getMore();
                mLoaclItemList.addAll(ClassUtil.convertItemList2ItemBean(response.getItemsList()));
                // status only picks the event code, 44 for a first load and 46 otherwise; the
                // items are appended in both cases.
                if (status == 0) {
                    EventBus.getDefault().post(new BusEvent(44, mMore));
                } else {
                    EventBus.getDefault().post(new BusEvent(46, mMore));
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                EventBus.getDefault().post(new BusEvent(45, null));
            }
        });
    }

    /**
     * Builds a fresh list instead of clearing the old one, so a reference taken earlier keeps the
     * previous URLs. Example: three images give three URLs in the same order.
     */
    private void setImagesUrlList() {
        mImageUrlList = new ArrayList<String>();
        for (int x = 0; x < mMerchantImagesList.size(); x++) {
            CsBase.MerchantImage merchantImage = mMerchantImagesList.get(x);
            String imageUrl = merchantImage.getImageUrl();
            mImageUrlList.add(imageUrl);
        }
    }

    /**
     * Uses the same paging rules as getMerchantItemsList, applied to mLocalFollowersList; the
     * followers from the response are stored without conversion.
     */
    public void getMerchantFollowerListRequest(long merchantId, final int pageNum, final int status) {
        

        if (status == 0) {
            mLocalFollowersList = new ArrayList<>();
        }
        CsMerchant.GetMerchantFollowerListRequest.Builder builder = CsMerchant.GetMerchantFollowerListRequest.newBuilder();
        builder.setPageno(pageNum);
        builder.setMerchantId(merchantId);
        NetEngine.postRequest(builder, new INetEngineListener<CsMerchant.GetMerchantFollowerListResponse>() {
            @Override
            public void onSuccess(CsMerchant.GetMerchantFollowerListResponse response) {
                // 本地存储 列表进行展示
                mLocalFollowersList.addAll(response.getFollowersList());
                boolean mMore = response.getMore();
                // Only status 0 and status 1 post an event (47 and 48); any other status still
                // appends the page but posts nothing.
                if (status == 0) {
                    EventBus.getDefault().post(new BusEvent(47, mMore));
                } else if (1 == status) {
                    EventBus.getDefault().post(new BusEvent(48, mMore));
                }
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                EventBus.getDefault().post(new BusEvent(45, null));
            }
        });
    }
}
