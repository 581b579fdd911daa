/*
 * Plain holder for header and session values: a status code and message, a session id, a nickname,
 * return and history URLs, cart and message counters, and some identifiers. Every field is read
 * and written only through its own getter and setter, with no checks or conversion, so a value
 * comes back exactly as it was set.
 */
package com.belromex.app.bean;

public class CommonInfo {

	/**
	 * Before any setter runs, every String field here is null.
	 */
	private String statusCode;
	
	private String message;
	
	private String sessionId;
	
	private String nickname;
	
	private String returnUrl;
	
	private String historyUrl;
	
	/**
	 * The three counters are primitive ints, so an instance that was never filled reports 0 rather
	 * than null.
	 */
	private int cartGiftCardQty;
	
	private int newMsgCount;
	
	private int cartProductQty;
	
	private String urlKey;
	
	private String customerId;
	
	private String structNo;
	
	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getUrlKey() {
		return urlKey;
	}

	public void setUrlKey(String urlKey) {
		this.urlKey = urlKey;
	}

	public int getCartGiftCardQty() {
		return cartGiftCardQty;
	}

	public void setCartGiftCardQty(int cartGiftCardQty) {
		this.cartGiftCardQty = cartGiftCardQty;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public int getCartProductQty() {
		return cartProductQty;
	}

	public void setCartProductQty(int cartProductQty) {
		this.cartProductQty = cartProductQty;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	public String getHistoryUrl() {
		return historyUrl;
	}

	public void setHistoryUrl(String historyUrl) {
		this.historyUrl = historyUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStructNo() {
		return structNo;
	}

	public void setStructNo(String structNo) {
		this.structNo = structNo;
	}
	
	
}
