/*
 * Serializable carrier of the settings one address-picking screen passes to the next: titles,
 * country or region mode, selected and default province, city and region values, and request
 * paging. RegionDataManager reads page, num, localeCode, the country code, regionId and parentId
 * from it to build its requests. Unless changed, a new instance asks for page 1 with 20 items in
 * locale "zh_CN".
 */
package com.belromex.app.ui.activity.address_new;

import java.io.Serializable;

/**
 * 地址界面的中间传值bean类
 */
public class AddressBundleBean implements Serializable {
    /**标题*/
    String title;
    /**回退的标题*/
    String backTitle;
    /**声明是国家类型还是地区类型
     * true为国家类型
     * false为地区类型
     * */
    boolean isCountryType;

    /**国家区域码*/
    String couSntryCode;
    /**已选名字*/
    String selectedString;
    /**region区域Id*/
    String regionId;
    /**region区域码*/
    String regionCode;
    /**region父区域Id*/
    String parentId;
    /**默认省份名字*/
    String defaultprovinceString;
    /**默认选择的省级地区*/
    String defaultProvinceId;

    /**标识区分城市和省份*/
    boolean isCity;
    /**省份名字*/
    String provinceString;
    /**城市名字*/
    String cityString;
    /**默认城市名字*/
    String defaultCityString;
    /**默认城市Id*/
    String defaultCityId;
    /**默认选择区域码*/
    String defaultRegionCode;

    /**地区语言码*/
    String localeCode = "zh_CN";
    /**当前页码-pageNumber(没写默认是1)*/
    int page = 1;
    /**每页条数,(默认:20)*/
    int num =20;

    public String getCityString() {
        return cityString;
    }

    public void setCityString(String cityString) {
        this.cityString = cityString;
    }

    public String getProvinceString() {
        return provinceString;
    }

    public void setProvinceString(String provinceString) {
        this.provinceString = provinceString;
    }

    /**
     * Separate from isCountryType; the two flags are stored and read independently.
     */
    public boolean isCity() {
        return isCity;
    }

    public void setIsCity(boolean isCity) {
        this.isCity = isCity;
    }

    public String getDefaultProvinceId() {
        return defaultProvinceId;
    }

    public void setDefaultProvinceId(String defaultProvinceId) {
        this.defaultProvinceId = defaultProvinceId;
    }

    public String getDefaultCityId() {
        return defaultCityId;
    }

    public void setDefaultCityId(String defaultCityId) {
        this.defaultCityId = defaultCityId;
    }

    public String getDefaultprovinceString() {
        return defaultprovinceString;
    }

    public void setDefaultprovinceString(String defaultprovinceString) {
        this.defaultprovinceString = defaultprovinceString;
    }

    public String getDefaultCityString() {
        return defaultCityString;
    }

    public void setDefaultCityString(String defaultCityString) {
        this.defaultCityString = defaultCityString;
    }

    public String getDefaultRegionCode() {
        return defaultRegionCode;
    }

    public void setDefaultRegionCode(String defaultRegionCode) {
        this.defaultRegionCode = defaultRegionCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public String getParentId() {
        return parentId;
    }

    /**
     * Only getRegionListByRegionData sends this value, and only when it is non-null.
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isCountryType() {
        return isCountryType;
    }

    /**
     * The parameter is named differently from the field, so the plain assignment reaches the field
     * without this.
     */
    public void setIsCountryType(boolean countryType) {
        isCountryType = countryType;
    }

    public String getSelectedString() {
        return selectedString;
    }

    public void setSelectedString(String selectedString) {
        this.selectedString = selectedString;
    }

    public String getBackTitle() {
        return backTitle;
    }

    public void setBackTitle(String backTitle) {
        this.backTitle = backTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    /**
     * Sent unchanged as the locale code in every RegionDataManager request.
     */
    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public int getPage() {
        return page;
    }

    /**
     * A value of 1 makes RegionDataManager discard its accumulated list when the reply arrives,
     * while a higher page appends. Paging callers therefore step up from 1, and go back to 1 to
     * start over.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public int getNum() {
        return num;
    }

    /**
     * Sent as the page size of each request; the default is 20.
     */
    public void setNum(int num) {
        this.num = num;
    }

    public String getCouSntryCode() {
        return couSntryCode;
    }

    /**
     * Left null, the country code is not put into the country or region request at all.
     */
    public void setCouSntryCode(String couSntryCode) {
        this.couSntryCode = couSntryCode;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * Left null, no region id is added to the region requests.
     */
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
}
