package com.belromex.app.bean;

import java.io.Serializable;

public class IconUrlsBean implements Serializable {
    public IconUrlsBean(){};
    /**
     * Arguments come as urls then id, the opposite of the parameter order one might expect from
     * the field names.
     */
    public IconUrlsBean(String urls , int id ){
        this.id = id;
        this.urls = urls;
    }
    public int id;
    public String urls;
}
