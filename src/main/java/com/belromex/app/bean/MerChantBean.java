/*
 * Serializable store record with private fields and a getter and setter for each. Text fields
 * start as "", so getters return no null unless a setter is passed null. The follow count and
 * follow state can be changed locally.
 */
package com.belromex.app.bean;

import java.io.Serializable;

/**
 * 商家实体类，由 ClassUtil 从 CsBase.Merchant 转换而来。关注状态和关注数可在本地直接修改。
 */
public class MerChantBean implements Serializable {
	private long merchantid;
	private String title = "";// 店名
	private String logo = "";// 店铺图片url
	private String address = "";
	private String contact = "";// 联系方式
	private String desc = "";// 简介
	private int follow_num;// 关注数
	private boolean is_follow;// 是否已关注

	public long getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(long merchantid) {
		this.merchantid = merchantid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getFollow_num() {
		return follow_num;
	}

	public void setFollow_num(int follow_num) {
		// Stores any value, negative included. Nothing here keeps it in step with is_follow.
		this.follow_num = follow_num;
	}

	public boolean is_follow() {
		return is_follow;
	}

	public void setIs_follow(boolean is_follow) {
		this.is_follow = is_follow;
	}
}
