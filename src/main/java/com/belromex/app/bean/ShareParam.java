/*
 * Carries the content of one share (image URL, description, title, link and invite key) and
 * value-compares instances on all five fields. Reading the link through getShareLink rewrites the
 * stored link in place, removing the app-only marker query and, for a logged-in user, adding the
 * invite parameter. After that first read, equals, hashCode and toString all see the rewritten
 * link, because they use the field rather than the getter.
 */
package com.belromex.app.bean;

import com.belromex.app.ui.utils.PreferencesUtil;

public class ShareParam {
    private String imgUrl;
    private String descContent;
    private String shareTitle;
    private String shareLink;
    private String inviteKey;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescContent() {
        return descContent;
    }

    public String getInviteKey() {
        return inviteKey;
    }

    public void setInviteKey(String inviteKey) {
        this.inviteKey = inviteKey;
    }

    public void setDescContent(String descContent) {
        this.descContent = descContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    /**
     * The rewrite is stored back into the field, so a second call finds no marker and returns the
     * link unchanged.
     */
    public String getShareLink() {
        if(shareLink!=null){
            if(shareLink.contains("?apptype=android&decorator=empty")){
                shareLink=shareLink.replace("?apptype=android&decorator=empty", "");
                if(PreferencesUtil.getIsLogin()){
                    // Any "in=" text already in the link blocks the append, so the invite key is
                    // added at most once.
                    if(!shareLink.contains("in=")){
                        shareLink=shareLink+"?in="+inviteKey;
                    }
                }
            } else if(shareLink.contains("&apptype=android&decorator=empty")){
                shareLink=shareLink.replace("&apptype=android&decorator=empty", "");
                if(PreferencesUtil.getIsLogin()){
                    if(!shareLink.contains("in=")){
                        shareLink=shareLink+"&in="+inviteKey;
                    }
                }
            }
        }
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public ShareParam() {
    }

    @Override
    public int hashCode() {
        // Folds the five fields in a fixed order with the multiplier 31, and a null field adds 0.
        // This keeps the hash consistent with equals.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((descContent == null) ? 0 : descContent.hashCode());
        result = prime * result + ((imgUrl == null) ? 0 : imgUrl.hashCode());
        result = prime * result
                + ((inviteKey == null) ? 0 : inviteKey.hashCode());
        result = prime * result
                + ((shareLink == null) ? 0 : shareLink.hashCode());
        result = prime * result
                + ((shareTitle == null) ? 0 : shareTitle.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a ShareParam.
        if (getClass() != obj.getClass())
            return false;
        ShareParam other = (ShareParam) obj;
        if (descContent == null) {
            if (other.descContent != null)
                return false;
        } else if (!descContent.equals(other.descContent))
            return false;
        if (imgUrl == null) {
            if (other.imgUrl != null)
                return false;
        } else if (!imgUrl.equals(other.imgUrl))
            return false;
        if (inviteKey == null) {
            if (other.inviteKey != null)
                return false;
        } else if (!inviteKey.equals(other.inviteKey))
            return false;
        if (shareLink == null) {
            if (other.shareLink != null)
                return false;
        } else if (!shareLink.equals(other.shareLink))
            return false;
        if (shareTitle == null) {
            if (other.shareTitle != null)
                return false;
        } else if (!shareTitle.equals(other.shareTitle))
            return false;
        return true;
    }

    /**
     * Stores the link as given; the marker is only removed later, when getShareLink is called.
     */
    public ShareParam(String imgUrl, String descContent, String shareTitle,
                      String shareLink, String inviteKey) {
        super();
        this.imgUrl = imgUrl;
        this.descContent = descContent;
        this.shareTitle = shareTitle;
        this.shareLink = shareLink;
        this.inviteKey = inviteKey;
    }

    @Override
    public String toString() {
        return "ShareParam [imgUrl=" + imgUrl + ", descContent=" + descContent
                + ", shareTitle=" + shareTitle + ", shareLink=" + shareLink
                + ", inviteKey=" + inviteKey + "]";
    }

}
