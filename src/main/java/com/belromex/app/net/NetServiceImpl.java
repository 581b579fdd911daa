/*
 * Issues the app's requests as asynchronous GETs through one static AsyncHttpClient shared by
 * every instance, passing the caller's OnResponseHandler so results arrive through its callbacks.
 * The three social-login methods copy UserInfo fields into query parameters. They differ only in
 * endpoint, and the Sina variant sends uid where the others send openid. The payment methods GET a
 * URL supplied by the caller, without parameters.
 */
package com.belromex.app.net;

import com.belromex.app.bean.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class NetServiceImpl implements INetService {

    private static AsyncHttpClient mclient = new AsyncHttpClient();

    /**
     * @Description 获取头部信息
     * @param sessionId
     * @param mHander
     */
    public void headInfo(String sessionId, final OnResponseHandler mHander) {
        String url = "https://api.shop.example/app/headInfo";
        RequestParams params = new RequestParams();
        // With a null or empty sessionId no request is sent at all, so the handler is never called
        // back.
        if (sessionId != null && !sessionId.equals("")) {
            params.add("sessionId", sessionId);
            mclient.get(url, params, mHander);
        }
    }

    public void wxCallBack(UserInfo userInfo, final OnResponseHandler handler) {
        String url = "https://api.shop.example/app/wxLoginBack";
        RequestParams params = new RequestParams();
        // userInfo must be non-null, because each getter is called on it directly.
        params.add("openid", userInfo.getOpenid());
        params.add("accessToken", userInfo.getAccessToken());
        params.add("nickname", userInfo.getNickname());
        params.add("figureurl", userInfo.getFigureurl());
        params.add("expiresIn", userInfo.getExpiresIn());
        mclient.get(url, params, handler);
    }

    public void qqCallBack(UserInfo userInfo, final OnResponseHandler handler) {
        String url = "https://api.shop.example/app/qqLoginBack";
        RequestParams params = new RequestParams();
        params.add("openid", userInfo.getOpenid());
        params.add("accessToken", userInfo.getAccessToken());
        params.add("nickname", userInfo.getNickname());
        params.add("figureurl", userInfo.getFigureurl());
        params.add("expiresIn", userInfo.getExpiresIn());
        mclient.get(url, params, handler);
    }

    public void snCallBack(UserInfo userInfo, final OnResponseHandler handler) {
        String url = "https://api.shop.example/app/sinaLoginBack";
        RequestParams params = new RequestParams();
        // Concatenating with "" turns uid into text whatever its type, as the add call needs.
        params.add("uid", userInfo.getUid() + "");
        params.add("accessToken", userInfo.getAccessToken());
        params.add("nickname", userInfo.getNickname());
        params.add("figureurl", userInfo.getFigureurl());
        params.add("expiresIn", userInfo.getExpiresIn());
        mclient.get(url, params, handler);
    }

    public void gatWXPayInfoCallBack(String url, String sessionId, final OnResponseHandler handler) {
        mclient.get(url, null, handler);
    }

    @Override
    public void gatWXPayLoopResult(String url, OnResponseHandler handler) {
        // Each call sends exactly one request; repeating the query is up to the caller.
        mclient.get(url, null, handler);
    }
}
