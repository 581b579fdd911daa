/*
 * Pairs an album id with a title. The no-argument constructor leaves the id at 0 and the title
 * null.
 */
package com.belromex.app.bean;

public class SimpleAlbumBean {
	// 存储相册-专辑-商品的层级关系描述　　１个相册包含多个专辑 1个专辑包含多个商品
	public long album_id;
	public String title;

	public void setAlbum_id(long album_id) {
		this.album_id = album_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public SimpleAlbumBean() {
	}

	public String getTitle() {
		return title;
	}

	public long getAlbum_id() {
		return album_id;
	}

	/**
	 * set id title
	 */
	public SimpleAlbumBean(long id, String title) {
		this.album_id = id;
		this.title = title;
	}

	/**
	 * An id of 5 with title A gives " id = 5 title = A", including the leading space.
	 */
	public String toString(){
		return " id = "+album_id+" title = "+title;
	}
}
