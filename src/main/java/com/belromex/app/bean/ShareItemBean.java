/*
 * One share option: an icon resource id, a title and a target code, all set by the constructor.
 */
package com.belromex.app.bean;

/**
 * 分享的选项
 */
public class ShareItemBean {

    public int iconResId = 0;

    public String titleStr = "";

    public int shareTarget;

    public ShareItemBean(int icon , String title ,int shareTarget){
        this.iconResId = icon;
        this.titleStr = title;
        this.shareTarget= shareTarget;
    }
}
