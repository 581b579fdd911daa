/*
 * Serializable album record kept in package-private fields behind plain getters and setters that
 * store values unchecked. No serialVersionUID is declared, so Java derives one from the class
 * shape, and changing the fields makes earlier serialized copies fail to deserialize.
 */
package com.belromex.app.bean;

import java.io.Serializable;

/**
 * 综合性相册实体类
 */
public class AlbumBean implements Serializable {
	/**
	 * String fields start as empty strings and album_id as 0, so getters return "" rather than
	 * null until a setter stores null. total, flag, is_follow, follow_count and state start at 0.
	 */
	long album_id = 0L;
	String title = "";// 标题
	int author = 0;
	int category = 0;
	String desc = "";
    int total;
	int flag;// 相册类型
	String cover = "";// 封面图片url
	int is_follow;// 是否已关注
	int follow_count;// 关注数
	String detail_image_url = "";// 封面详情图片

    int state;

	public void setAlbumId(long album_id) {
		this.album_id = album_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAuthor(int author) {
		this.author = author;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

    public void setTotal(int total) {
        this.total = total;
    }


	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setIsFollow(int is_follow) {
		this.is_follow = is_follow;
	}

	public void setFollowCount(int follow_count) {
		this.follow_count = follow_count;
	}

	public void setDetailImageUrl(String detail_image_url) {
		this.detail_image_url = detail_image_url;
	}

	public long getAlbumId() {
		return album_id;
	}

	public String getTitle() {
		return title;
	}

	public int getAuthor() {
		return author;
	}

	public int getCategory() {
		return category;
	}

	public String getDesc() {
		return desc;
	}

	public int getTotal() {
        return total;
    }

    public int getFlag() {
		return flag;
	}

	public String getCover() {
		return cover;
	}

	public int getIsFollow() {
		return is_follow;
	}

	public int getFollowCount() {
		return follow_count;
	}

	public String getDetailImageUrl() {
		return detail_image_url;
	}

    public int getState(){
        return state;
    }

    public void setState(int state){
        this.state = state;
    }
}
