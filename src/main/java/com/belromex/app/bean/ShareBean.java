/*
 * Serializable share request carrying a type flag, text, image and target URLs, extra URLs,
 * comment text and a category. Building one logs its flag and text.
 */
package com.belromex.app.bean;

import com.belromex.app.ui.activity.ShareActivity;
import com.socks.library.KLog;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareBean implements Serializable {
	public int flag = 1;
	public String text = "";
	public String imageUrl = "";
	public String targetUrl = "";
	public String comment = "";
	public String app_name = "东大门";
    public ArrayList<String> urls;
    public ShareActivity.CategoryShare mCategoryShare;
    public ShareBean(int flag ,String text ,String imageUrl , String targetUrl ,ArrayList<String > urls, String comments ,ShareActivity.CategoryShare categoryShare){
        this.flag = flag;
        this.text = text;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        // urls keeps the caller's list reference, so later edits to that list show up here.
        this.urls = urls;
        // The comments argument fills the comment field. app_name is reset to its fixed default
        // and takes no argument.
        this.comment = comments;
        this.app_name = "东大门";
        this.mCategoryShare = categoryShare;
        KLog.i("shareBean", "flag = "+flag+" text = "+text);
    }


    @Override
    public String toString() {
        return "shareBean :"+"flag = "+flag+" text = "+text+" imageUrl = "+imageUrl+
                " targetUrl = "+targetUrl+" urls = "+" comment = "+comment;
    }

}
