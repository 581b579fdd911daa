package com.belromex.app.bean;

/**
 * 分享的选项
 */
public class ShareItemBean {

    /**
     * Holds an int passed in as icon, not a URL string.
     */
    public int iconUrl = 0;

    public String titleStr = "";

    public int TAG;

    public ShareItemBean(int icon , String title ,int TAG){
        this.iconUrl = icon;
        this.titleStr = title;
        this.TAG= TAG;
    }
}
