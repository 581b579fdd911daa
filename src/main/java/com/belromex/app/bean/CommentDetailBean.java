/*
 * Serializable single comment: reviewer name, icon and id, the review id, time and text, a delete
 * flag and mentioned nicknames.
 */
package com.belromex.app.bean;

import java.io.Serializable;
import java.util.List;

public class CommentDetailBean implements Serializable {

    public String reviewer;
    public String reviewerIconUrl;
    public long matchReviewId;
    public String reviewTime;
    public String reverContent;
    public boolean deleteCommentFlag;
    public int reviewerId;
    public List<String> atNickNames;
}
