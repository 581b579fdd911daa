/*
 * Serializable comment summary for a match item: item id, image and name, poster names, a count
 * and commenter icons.
 */
package com.belromex.app.bean;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Serializable {
    public long matchItemId;
    public String matchItemImage;
    public String matchItemName;
    public String nickName;
    public String pinName;
    public int count;
    public List<IconUrlsBean> iconUrls;

}
