package com.belromex.app.net;

import com.belromex.app.bean.UserInfo;

/**
 * Every method reports through the passed handler, not a return value. A call may return before
 * the response arrives.
 */
public interface INetService {

	/**
	 * @Description 获取头部信息
	 * @param sessionId
	 * @param mHander
	 */
	public void headInfo(String sessionId, final OnResponseHandler mHander);
	
	/**
	 * @Description 微信登录回调接口
	 * @param userInfo
	 * @param handler
	 */
	public void wxCallBack(UserInfo userInfo, final OnResponseHandler handler);
	
	/**
	 * @Description QQ登陆回调接口
	 * @param userInfo
	 * @param handler
	 */
	public void qqCallBack(UserInfo userInfo, final OnResponseHandler handler);
	
	
	/**
	 * @Description 新浪登陆回调接口
	 * @param userInfo
	 * @param handler
	 */
	public void snCallBack(UserInfo userInfo, final OnResponseHandler handler);
	
	/**
	 * @Description 查询支付结果
	 * @param url
	 * @param sessionId
	 * @param handler
	 */
	public void gatWXPayInfoCallBack(String url, String sessionId, final OnResponseHandler handler);
	
	
	/**
	 * @Description 循环查询支付结果
	 * @param url
	 * @param handler
	 */
	public void gatWXPayLoopResult(String url, final OnResponseHandler handler);
}
