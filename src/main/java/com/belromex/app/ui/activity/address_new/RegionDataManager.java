/*
 * Fetches countries, regions and sub-regions through NetEngine, building each request from an
 * AddressBundleBean, and reports results on the default EventBus instead of returning them. One
 * lazily created instance holds three lists, one per request kind. Each list is replaced when a
 * page 1 reply arrives and appended to on later pages, so a caller must request page 1 first.
 * Country and region replies are both posted as type 103 events; sub-region replies go out as type
 * 104 events that also carry a class name and whether that page had entries. The getters expose
 * the live lists, which stay null until their first page 1 reply.
 */
package com.belromex.app.ui.activity.address_new;

import android.support.annotation.NonNull;

import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.utils.BusEvent;
import com.google.common.base.Preconditions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAddress;

/**
 * 国家 地区管理类
 * 主要用来根据区域获取下一级区域数据
 */
public class RegionDataManager {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static RegionDataManager sRegionDataManager;
    /**
     * Accumulates country pages; the same list object is handed to every reply bean and returned
     * by its getter.
     */
    private List<CsAddress.DirectoryCountryInfo> mCountryInfoListList;
    private List<CsAddress.DirectoryRegionInfo> mRegionInfoListList;
    /**
     * Filled only by getRegionListByRegionData and kept apart from mRegionInfoListList, so a
     * sub-region lookup does not overwrite the region list.
     */
    private List<CsAddress.DirectoryRegionInfo> mSubRegionInfoListList;
    /**
     * Latest sub-region reply, stored before its event is posted so a subscriber can read it back
     * through the getter.
     */
    private AddressResponBean mSubAddressResponBean;
    private boolean isSubDataReady = false;

    private RegionDataManager() {

    }

    public AddressResponBean getSubAddressResponBean() {
        return mSubAddressResponBean;
    }

    public static RegionDataManager getInstance() {
        if (sRegionDataManager == null) {
            sRegionDataManager = new RegionDataManager();
        }
        return sRegionDataManager;
    }


    /**
     * 获取国家列表数据
     */
    public void getCountryListData(@NonNull final AddressBundleBean dataBean) {
        // Guava's checkNotNull throws a NullPointerException carrying this message when dataBean
        // is null.
        Preconditions.checkNotNull(dataBean, "dataBean not null!");
        CsAddress.GetCountryListRequest.Builder builder = CsAddress.GetCountryListRequest.newBuilder();
        //当前页-page(没写默认是1)
        builder.setPage(dataBean.getPage());
        //国家编码
        String couSntryCode = dataBean.getCouSntryCode();
        // The country code is only set when present, leaving the request field unset otherwise.
        if (couSntryCode != null) {
            builder.setCountryCode(couSntryCode);
        }
        //地区语言码
        builder.setLocaleCode(dataBean.getLocaleCode());
        //每页条数
        builder.setNum(dataBean.getNum());
        // The listener reads dataBean again when the reply comes, so the page checked below is the
        // bean's value at that time, not when the request was sent.
        NetEngine.postRequest(builder, new INetEngineListener<CsAddress.GetCountryListResponse>() {
            @Override
            public void onSuccess(CsAddress.GetCountryListResponse getCountryListResponse) {
                // Page 1 starts a new list and later pages append; for example, two replies of 20
                // countries, for pages 1 and 2, leave 40 entries.
                if (dataBean.getPage() == 1) {
                    mCountryInfoListList = new ArrayList<>();
                }
                List<CsAddress.DirectoryCountryInfo> countryInfoListList = getCountryListResponse.getCountryInfoListList();
                mCountryInfoListList.addAll(countryInfoListList);
                // Only the exact string "more" in drop means further pages exist; any other value
                // ends paging.
                boolean isMore = getCountryListResponse.getDrop().equals("more");
                String currentCountryCode = getCountryListResponse.getCurrentCountryCode();
                String currentCountryName = getCountryListResponse.getCurrentCountryName();
                //封装数据
                AddressResponBean countryResponBean = new AddressResponBean();
                // The bean holds the accumulated list itself, so beans posted for earlier pages
                // also see later pages' additions.
                countryResponBean.setDirectoryCountryInfos(mCountryInfoListList);
                countryResponBean.setHasMore(isMore);
                // The country code and name go into the bean's region id and name fields, which
                // country and region replies share.
                countryResponBean.setCurrentRegionId(currentCountryCode);
                countryResponBean.setCurrentRegionName(currentCountryName);

                //发送缓存的数据到对应的界面并赋值
                EventBus.getDefault().post(new BusEvent(103, true, countryResponBean));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // Failures post type 103 with false and no bean, so subscribers must check the
                // flag before reading a payload.
                EventBus.getDefault().post(new BusEvent(103, false));
            }
        });
    }

    /**
     * 获取地区列表数据
     * 要求dataBean不能为空
     */
    public void getRegionListData(@NonNull final AddressBundleBean dataBean) {
        Preconditions.checkNotNull(dataBean, "dataBean not null!");
        CsAddress.GetRegionListRequest.Builder builder = CsAddress.GetRegionListRequest.newBuilder();
        //当前页-page(没写默认是1)
        builder.setPage(dataBean.getPage());
        //国家编码
        String couSntryCode = dataBean.getCouSntryCode();
        if (couSntryCode != null) {
            builder.setCountryCode(couSntryCode);
        }
        //地区语言码
        builder.setLocaleCode(dataBean.getLocaleCode());
        //每页条数
        builder.setNum(dataBean.getNum());
        //已选地区
        String regionId = dataBean.getRegionId();
        if (regionId != null) {
            builder.setRegionId(regionId);
        }
        // Posts the same event type 103 as the country request; the two are told apart by whether
        // the bean carries country or region entries.
        NetEngine.postRequest(builder, new INetEngineListener<CsAddress.GetRegionListResponse>() {
            @Override
            public void onSuccess(CsAddress.GetRegionListResponse getRegionListResponse) {
                if (dataBean.getPage() == 1) {
                    mRegionInfoListList = new ArrayList<>();
                }
                //地区列表
                List<CsAddress.DirectoryRegionInfo> regionInfoListList = getRegionListResponse.getRegionInfoListList();
                mRegionInfoListList.addAll(regionInfoListList);
                //是否还有更多地区
                boolean isMore = getRegionListResponse.getDrop().equals("more");
                //已选地区编码
                String currentRegionId = getRegionListResponse.getCurrentRegionId();
                //已选地区名称
                String currentRegionName = getRegionListResponse.getCurrentRegionName();
                //封装数据
                AddressResponBean countryResponBean = new AddressResponBean();
                countryResponBean.setRegionInfoList(mRegionInfoListList);
                countryResponBean.setHasMore(isMore);
                countryResponBean.setCurrentRegionId(currentRegionId);
                countryResponBean.setCurrentRegionName(currentRegionName);

                //发送缓存的数据到对应的界面并赋值
                EventBus.getDefault().post(new BusEvent(103, true, countryResponBean));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                EventBus.getDefault().post(new BusEvent(103, false));
            }
        });
    }

    /**
     * 获取地区列表数据
     * 要求dataBean不能为空
     */
    public void getRegionListByRegionData(@NonNull final AddressBundleBean dataBean, final String className) {
        Preconditions.checkNotNull(dataBean, "dataBean not null!");
        // Unlike the region request, no country code is sent; the request is scoped by regionId
        // and parentId alone.
        CsAddress.GetRegionListByRegionRequest.Builder builder = CsAddress.GetRegionListByRegionRequest.newBuilder();
        //当前页-page(没写默认是1)
        builder.setPage(dataBean.getPage());
        //地区语言码
        builder.setLocaleCode(dataBean.getLocaleCode());
        //每页条数
        builder.setNum(dataBean.getNum());
        //已选地区
        String regionId = dataBean.getRegionId();
        if (regionId != null) {
            builder.setRegionId(regionId);
        }
        //地区父地区
        String parentId = dataBean.getParentId();
        if (parentId != null) {
            builder.setParentId(parentId);
        }
        NetEngine.postRequest(builder, new INetEngineListener<CsAddress.GetRegionListByRegionResponse>() {
            @Override
            public void onSuccess(CsAddress.GetRegionListByRegionResponse getRegionListResponse) {
                if (dataBean.getPage() == 1) {
                    mSubRegionInfoListList = new ArrayList<>();
                }
                //地区列表
                List<CsAddress.DirectoryRegionInfo> regionInfoListList = getRegionListResponse.getRegionInfoListList();
                mSubRegionInfoListList.addAll(regionInfoListList);
                //是否还有更多地区
                boolean isMore = getRegionListResponse.getDrop().equals("more");
                //已选地区编码
                String currentRegionId = getRegionListResponse.getCurrentRegionId();
                //已选地区名称
                String currentRegionName = getRegionListResponse.getCurrentRegionName();
                //封装数据
                AddressResponBean countryResponBean = new AddressResponBean();
                countryResponBean.setRegionInfoList(mSubRegionInfoListList);
                countryResponBean.setHasMore(isMore);
                countryResponBean.setCurrentRegionId(currentRegionId);
                countryResponBean.setCurrentRegionName(currentRegionName);

                //发送缓存的数据到对应的界面并赋值
                mSubAddressResponBean = countryResponBean;
                // Counts only this reply's entries, so a page 2 with no items reports false even
                // if page 1 had some.
                boolean hasSubRegion = getRegionListResponse.getRegionInfoListList().size() > 0;
                // className is passed through into the event so the requesting screen can be
                // identified.
                EventBus.getDefault().post(new BusEvent(104, true, countryResponBean, className, hasSubRegion));
            }

            @Override
            public void onFailure(int ret, String errMsg) {
                // The failure event carries no class name, unlike the success event.
                EventBus.getDefault().post(new BusEvent(104, false));
            }
        });
    }

    /**
     * 返回加载的国家信息
     */
    public List<CsAddress.DirectoryCountryInfo> getCountryInfoListList() {
        // Returns the live list, which is null until a page 1 country reply has arrived.
        return mCountryInfoListList;
    }

    /**
     * 返回加载的地区信息
     */
    public List<CsAddress.DirectoryRegionInfo> getRegionInfoListList() {
        // Returns the live list, which is null until a page 1 region reply has arrived.
        return mRegionInfoListList;
    }

    /**
     * 返回下一级区域数据是否加载完成
     */
    public boolean isSubDataReady() {
        return isSubDataReady;
    }

    /**
     * 返回获取到的下一级区域数据
     */
    public List<CsAddress.DirectoryRegionInfo> getSubRegionInfoListList() {
        // Returns the live list, which is null until a page 1 sub-region reply has arrived; it is
        // the same list held by the bean from getSubAddressResponBean.
        return mSubRegionInfoListList;
    }
}
