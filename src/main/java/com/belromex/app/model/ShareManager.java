/*
 * Builds the lists of share targets that a share picker can show, each a ShareItemBean holding an
 * icon, a label and one of the target constants. createItems fills items with seven entries in
 * fixed order: WXF, WXM, QQZone, QQ, WB, DOWN and COPY. It fills itemsWithoutDown with the same
 * entries minus DOWN. isClientAvailable reports whether a package name is among the installed
 * packages.
 */
package com.belromex.app.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belromex.app.R;
import com.belromex.app.bean.ShareItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享管理器
 */
public class ShareManager  {
    public static final String QQ_PAKEAGE_NAME = "com.tencent.mobileqq";
    public static final String WX_PAKEAGE_NAME = "com.tencent.mm";
    public static final String WB_PAKEAGE_NAME = "com.sina.weibo";

    /**
     * SHARE_IMAGE is also 1, equal to WXF and SHARE_TYPE_TEXT, and SHARE_TYPE_IMAGE equals WXM, so
     * a value only identifies something within its own group.
     */
    public static final int SHARE_TYPE_TEXT = 1;
    public static final int SHARE_TYPE_IMAGE = 2;


    /**
     * The target constants run 1 to 7 without repeats, so a ShareItemBean's type tells which
     * target was picked.
     */
    public static final int WXF = 1; //微信好友
    public static final int WXM = 2; //微信朋友圈
    public static final int WB  = 3; //微博
    public static final int QQ  = 4; //QQ
    public static final int QQZone = 5; //QQZone

    public static final int DOWN = 6; //微商推广
    public static final int COPY  = 7; //复制
    public static final int SHARE_IMAGE = 1;
    /**
     * Both lists stay null until createItems runs, and each call replaces them with new lists.
     */
    public static ArrayList<ShareItemBean> items;
    public static ArrayList<ShareItemBean> itemsWithoutDown;

    /**
     * Every member is static, so no instance is needed.
     */
    ShareManager(){}

    public static void createItems(Context context) {
        items = new ArrayList<ShareItemBean>();
        itemsWithoutDown = new ArrayList<ShareItemBean>();
        if(!isClientAvailable(context,WX_PAKEAGE_NAME)){}
        items.add(new ShareItemBean(R.mipmap.wechat_share,"微信好友",WXF));
        items.add(new ShareItemBean(R.mipmap.friends_share,"朋友圈",WXM));
        itemsWithoutDown.add(new ShareItemBean(R.mipmap.wechat_share,"微信好友",WXF));
        itemsWithoutDown.add(new ShareItemBean(R.mipmap.friends_share,"朋友圈",WXM));

        if(!isClientAvailable(context,QQ_PAKEAGE_NAME)){}
        items.add(new ShareItemBean(R.mipmap.qzone_share, "QQ空间", QQZone));
        itemsWithoutDown.add(new ShareItemBean(R.mipmap.qzone_share,"QQ空间",QQZone));
        if(!isClientAvailable(context,QQ_PAKEAGE_NAME)){}
        items.add(new ShareItemBean(R.mipmap.qq_share,"QQ好友",QQ));
        itemsWithoutDown.add(new ShareItemBean(R.mipmap.qq_share,"QQ好友",QQ));

        if(!isClientAvailable(context,WB_PAKEAGE_NAME)){}
        items.add(new ShareItemBean(R.mipmap.weibo_share,"微博",WB));
        itemsWithoutDown.add(new ShareItemBean(R.mipmap.weibo_share,"微博",WB));

        // DOWN is the only entry added to items and not to itemsWithoutDown.
        items.add(new ShareItemBean(R.mipmap.images_share,"微商推广",DOWN));
        items.add(new ShareItemBean(R.mipmap.links_share,"复制链接",COPY));

        itemsWithoutDown.add(new ShareItemBean(R.mipmap.links_share,"复制链接",COPY));

    }

    /**
     * Scans the full installed-package list for an exact name match; returns false when the list
     * is null or has no match, and scans again on every call.
     */
    public static boolean isClientAvailable(Context context,String pakgeName){
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if(pinfo != null){
            for(int i=0;i<pinfo.size();i++){
                String pn = pinfo.get(i).packageName;
                if(pn.equals(pakgeName)){
                    return true;
                }
            }
        }
        return false;
    }

}
