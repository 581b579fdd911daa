/*
 * Loads store filter options and paged, filtered merchant listings from the server. It keeps them
 * in public fields of one shared instance and reports each outcome with a numbered BusEvent on the
 * default EventBus. Filter options are parsed from JSON, cached to one file on success, and read
 * back from that file when the request fails. A listing call with status 0 resets the collected
 * data, while any other status appends to it, so a status-0 call has to come first. Each page's id
 * pairs are then grouped into a key-to-list map before the refresh or load-more event is posted.
 */
package com.belromex.app.model;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.belromex.app.bean.HotMerchantBean;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.MerChantBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.FileUtils;
import com.belromex.app.ui.utils.IOUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ClassUtil;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cynonor.CsBase;
import cynonor.CsMerchant;

public class StoreManager {
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same fields.
     */
    private static StoreManager mStoreManager = new StoreManager();//单利

    public static StoreManager getInstance() {
        return mStoreManager;
    }

    private StoreManager() {
    }

    public List<HotMerchantBean.AttrsBean> mAttrs;
    public HotMerchantBean mHotMerchantBean;// 筛选数据的对象
    /**
     * GetHotMerchantList2控制台返回总数据的合并 保存
     */
    public List<CsBase.Merchant> mMerchantsList;
    public List<CsBase.Item> mItemsList;
    public LongSparseArray<ItemBean> mLocalMapForItems;
    public List<CsBase.PairIntInt> mPairsList;
    /**
     * Maps each pair key to its distinct values in first-seen order; it is rebuilt on refresh and
     * extended page by page.
     */
    public LongSparseArray<List<Long>> mMapForPairsProcessed;//将页面数据中的PairsList 处理为Map
    public ArrayList<Long> mItemIdList;
    /**
     * Key and value list of the group being built in processPairsList; after the loop mItemIdList
     * still points at the last group.
     */
    private long mLastKey;
    /**
     * Latest server more flag, sent as the payload of the list events.
     */
    private boolean mIsHasmore;
    public List<MerChantBean> mMerChantBeanList;//控制台返回总数据的合并 保存过度

    /**
     * 获取筛选条件的数据     select store filter data
     */
    public void getHotMerchantCondRequest() {
        CsMerchant.GetHotMerchantCondRequest.Builder builder = CsMerchant.GetHotMerchantCondRequest.newBuilder();
        NetEngine.postRequest(builder, new INetEngineListener<CsMerchant.GetHotMerchantCondResponse>() {
            @Override
            public void onSuccess(CsMerchant.GetHotMerchantCondResponse result) {
                // The raw JSON becomes the bean and mAttrs is taken from it; the same string is
                // then cached so a later failure can rebuild both fields.
                Gson gson = new Gson();
                mHotMerchantBean = gson.fromJson(result.getJson(), HotMerchantBean.class);
                mAttrs = mHotMerchantBean.getAttrs();
                // write data to local
                try {
                    // A cache write error is only printed, so event 40 is still posted with the
                    // fresh data in memory.
                    writeDataToLocal(result.getJson());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new BusEvent(40, null));
            }

            @Override
            public void onFailure(int retCode, String data) {
                //get data from local
                readDataFromLoacl();
                // Event 51 is posted whether or not the cache existed or parsed, so listeners may
                // find mHotMerchantBean still null or holding older data.
                EventBus.getDefault().post(new BusEvent(51, null));
            }
        });
    }

    /**
     * get data from local
     */
    private void readDataFromLoacl() {
        File cacheFile = new File(FileUtils.getCacheDir(), "sft.txt");
        if (cacheFile.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(cacheFile));
                // Only the first line is read, and writeDataToLocal stores the JSON followed by
                // one newline, so the payload is expected on that line; a missing file or an empty
                // line leaves the fields unchanged.
                String storeFragmentTabJson = reader.readLine();
                if (!TextUtils.isEmpty(storeFragmentTabJson)) {
                    Gson gson = new Gson();
                    mHotMerchantBean = gson.fromJson(storeFragmentTabJson, HotMerchantBean.class);
                    mAttrs = mHotMerchantBean.getAttrs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.close(reader);
            }
        }
    }

    /**
     * write data to local
     *
     * @param backData snd back data
     */
    private void writeDataToLocal(String backData) throws IOException {
        File cacheFile = new File(FileUtils.getCacheDir(), "sft.txt");
        BufferedWriter writer = null;
        try {
            // FileWriter without the append flag replaces any earlier cache content.
            writer = new BufferedWriter(new FileWriter(cacheFile));
            writer.write(backData);
            writer.newLine();
        } finally {
            IOUtils.close(writer);
        }
    }

    /**
     * 获取筛选后的数据，数据相对于普通Http请求将数据分开处理，店铺 Items pairs等
     *
     * @param bizType 店铺类型
     * @param status   0 为下拉刷新，其他为上拉加载更多
     */
    public void getHotMerchantList2Request(int bizType, int tab1ArId, int tab1OpId, int tab2ArId, int tab2OpId, int tab3ArId, int tab3OpId, final int status, int pageNum) {
        // Only a refresh allocates new collections; for load-more the callback appends to the ones
        // already there.
        if (status == 0) {//下拉刷新初始化数据
            mMerchantsList = new ArrayList<>();
            mItemsList = new ArrayList<>();
            mPairsList = new ArrayList<>();
            mMerChantBeanList = new ArrayList<>();
            mLocalMapForItems = new LongSparseArray<>();
        }
        CsMerchant.GetHotMerchantList2Request.Builder builder = CsMerchant.GetHotMerchantList2Request.newBuilder();
        builder.setPageno(pageNum);

        CsBase.PairIntInt.Builder tab1Addbuilder = CsBase.PairIntInt.newBuilder();
        CsBase.PairIntInt.Builder tab2Addbuilder = CsBase.PairIntInt.newBuilder();
        CsBase.PairIntInt.Builder tab3Addbuilder = CsBase.PairIntInt.newBuilder();

        tab1Addbuilder.setK(tab1ArId);
        tab1Addbuilder.setV(tab1OpId);
        // Conditions go in at fixed indices 0, 1 and 2 for tabs one to three, each as an attribute
        // id paired with an option id.
        builder.addConds(0,tab1Addbuilder);
        tab2Addbuilder.setK(tab2ArId);
        tab2Addbuilder.setV(tab2OpId);
        tab3Addbuilder.setK(tab3ArId);
        tab3Addbuilder.setV(tab3OpId);
        builder.addConds(1,tab2Addbuilder);
        builder.addConds(2,tab3Addbuilder);

        builder.setBizType(bizType);

        NetEngine.postRequest(builder, new INetEngineListener<CsMerchant.GetHotMerchantList2Response>() {
            @Override
            public void onSuccess(CsMerchant.GetHotMerchantList2Response result) {
                /**合并数据*/
                mMerChantBeanList.addAll(ClassUtil.conventMerChantList2MerChantBeanList(result.getMerchantsList()));
                ClassUtil.convertItemList2ItemBeanMap(result.getItemsList(), mLocalMapForItems);
                // Pairs are replaced, not merged, so processPairsList groups only the current page
                // while the map keeps the earlier pages.
                mPairsList = result.getPairsList();
                mIsHasmore = result.getMore();
                processPairsList(status);
            }

            @Override
            public void onFailure(int retCode, String data) {
                EventBus.getDefault().post(new BusEvent(45, data));
            }
        });
    }

    /**
     * 数据处理pairsList ，找到PairsList中的对应关系
     */
    public void processPairsList(int status) {
        if (status == 0) {
            mMapForPairsProcessed = new LongSparseArray<>();
        }
        // Runs of equal adjacent keys form one group; for example, the pairs
        // (7,1),(7,2),(7,1),(9,3) give 7 to [1,2] and 9 to [3].
        for (int x = 0; x < mPairsList.size(); x++) {
            CsBase.PairIntInt pairIntInt = mPairsList.get(x);
            long k = pairIntInt.getK();
            long v = pairIntInt.getV();
            if (x == 0) {//第一条数据直接add
                mLastKey = k;
                mItemIdList = new ArrayList<>();
            } else {
                // A key change stores the finished group. A key that reappears later, whether
                // non-adjacent or at the start of the next page, gets a new list, and its put
                // replaces the earlier one.
                if (k != mLastKey) {// 不相同时存储
//                    存储前一条集合数据，初始化集合对象
                    mMapForPairsProcessed.put(mLastKey, mItemIdList);
                    mLastKey = k;
                    mItemIdList = new ArrayList<>();
                }
            }
            // Duplicate values in a group are dropped by a linear search, which keeps first-seen
            // order.
            if (!mItemIdList.contains(v))
                mItemIdList.add(v);
        }
        // 存储最后一组数据
        if (!mPairsList.isEmpty())
            mMapForPairsProcessed.put(mLastKey, mItemIdList);
        // Refresh posts 41 and load-more posts 52, and both carry mIsHasmore.
        if (status == 0)
            EventBus.getDefault().post(new BusEvent(41, mIsHasmore));
        else
            EventBus.getDefault().post(new BusEvent(52, mIsHasmore));

    }
}
