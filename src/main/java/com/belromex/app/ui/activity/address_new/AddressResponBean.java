/*
 * Carries one page of a country or region lookup to the screen: the entries loaded so far, a flag
 * for whether another page can be fetched, and the current selection's id and name. Every field is
 * package-private and is also reachable through plain getters and setters.
 */
package com.belromex.app.ui.activity.address_new;

import java.io.Serializable;
import java.util.List;

import cynonor.CsAddress;

/**
 * 国家/地区列表请求的结果, 由 RegionDataManager 随事件 103/104 发给界面.
 * 国家列表只填 directoryCountryInfos, 地区列表只填 regionInfoList.
 */
public class AddressResponBean implements Serializable {
    /**已加载的国家 (所有已加载的页)*/
    List<CsAddress.DirectoryCountryInfo> directoryCountryInfos;
    /**已加载的地区 (所有已加载的页)*/
    List<CsAddress.DirectoryRegionInfo> regionInfoList;
    /**是否还有下一页*/
    boolean hasMore;
    /**已选的国家码或地区Id*/
    String currentRegionId;
    /**已选的国家或地区名字*/
    String currentRegionName;

    public List<CsAddress.DirectoryCountryInfo> getDirectoryCountryInfos() {
        return directoryCountryInfos;
    }

    /**
     * Stores the caller's list reference as is, so later changes the caller makes to that list
     * show through the getter.
     */
    public void setDirectoryCountryInfos(List<CsAddress.DirectoryCountryInfo> directoryCountryInfos) {
        this.directoryCountryInfos = directoryCountryInfos;
    }

    public List<CsAddress.DirectoryRegionInfo> getRegionInfoList() {
        return regionInfoList;
    }

    /**
     * Keeps the caller's reference in the same way as the country setter.
     */
    public void setRegionInfoList(List<CsAddress.DirectoryRegionInfo> regionInfoList) {
        this.regionInfoList = regionInfoList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getCurrentRegionId() {
        return currentRegionId;
    }

    public void setCurrentRegionId(String currentRegionId) {
        this.currentRegionId = currentRegionId;
    }

    public String getCurrentRegionName() {
        return currentRegionName;
    }

    public void setCurrentRegionName(String currentRegionName) {
        this.currentRegionName = currentRegionName;
    }
}
