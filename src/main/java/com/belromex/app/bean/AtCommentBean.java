/*
 * Serializable group of comments on one match item, with the poster's names, a count, icon URLs
 * and CommentDetailBean entries.
 */
package com.belromex.app.bean;

import java.io.Serializable;
import java.util.List;

public class AtCommentBean implements Serializable {
    public String nickname;
    public String pinName;
    public int count;
    public List<String> iconUrls;
    public List<CommentDetailBean> contents;
    public int matchItemId;
    public String matchItemImage;
    public String mathItemName;
}
