package com.belromex.app.bean;

import java.io.Serializable;

public class IconUrlsBean implements Serializable {
    public IconUrlsBean(){};
    /**
     * Arguments come as iconUrl then customerId, the opposite of the parameter order one might
     * expect from the field names.
     */
    public IconUrlsBean(String iconUrl , int customerId ){
        this.customerId = customerId;
        this.iconUrl = iconUrl;
    }
    public int customerId;
    public String iconUrl;
}
