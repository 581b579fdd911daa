// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.media.BaseShareContent), written for this project.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    protected String mShareContent;
    protected String mTitle;
    protected String mTargetUrl;
    protected UMImage mShareImage;

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        mShareImage = shareImage;
    }
}
