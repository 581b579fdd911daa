/*
 * Serializable item record whose public fields are named like the protocol, so conversion can copy
 * them one to one. The getters give camelCase names, and only the like status, like count and
 * album have setters. String fields start as "" and exchange_rate as 1, so an unfilled bean gives
 * no null text and no zero rate.
 */
package com.belromex.app.bean;

import java.io.Serializable;

/**
 * 单品实体类，由 ClassUtil 从 CsBase.Item 转换而来。
 * 字段名与协议字段相同；喜欢状态、喜欢数和所在图集可在本地直接修改。
 */
public class ItemBean implements Serializable {
	public long itemid;
	public String image_url = "";// 主图url
	public String video_url = "";
	public String name = "";
	public String title = "";// 标题
	public float default_price;// 原价
	public int default_currency;// 币种 8为韩元
	/**
	 * Defaults to 1 rather than 0, so an item whose rate is never set does not divide by zero. For
	 * example, a default_price of 50000 stays 50000.
	 */
	public float exchange_rate = 1f;// 汇率，人民币价 = 原价 / 汇率
	public float image_ratio;// 主图宽高比
	public boolean is_like;// 是否已喜欢
	public int like_count;// 喜欢数
	public long album_id;// 所在图集
	public int alert_type;// 拼单状态
	public boolean cannot_buyit;// 不能直接购买
	public int is_crowd;// 拼单类型
	public long crowd_product_id;
	public long merchant_id;

	public long getItemid() {
		return itemid;
	}

	public String getImageUrl() {
		return image_url;
	}

	public String getVideoUrl() {
		return video_url;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public float getDefaultPrice() {
		return default_price;
	}

	public int getDefaultCurrency() {
		return default_currency;
	}

	public float getExchangeRate() {
		return exchange_rate;
	}

	public float getImageRatio() {
		return image_ratio;
	}

	/**
	 * 是否已喜欢
	 */
	public boolean hasIsLike() {
		return is_like;
	}

	/**
	 * The like setters change only this local copy; nothing here sends the change to the server.
	 */
	public void setIs_like(boolean is_like) {
		this.is_like = is_like;
	}

	public int getLikeCount() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public long getAlbumId() {
		return album_id;
	}

	public void setAlbum_id(long album_id) {
		this.album_id = album_id;
	}

	public int getAlertType() {
		return alert_type;
	}

	public boolean getCannotBuyit() {
		return cannot_buyit;
	}

	public int getIsCrowd() {
		return is_crowd;
	}

	public long getCrowdProductId() {
		return crowd_product_id;
	}

	public long getMerchantId() {
		return merchant_id;
	}
}
