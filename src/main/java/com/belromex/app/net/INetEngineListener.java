package com.belromex.app.net;

import com.google.protobuf.GeneratedMessage;

/**
 * Receives either a parsed protobuf response or an error code with a message.
 */
public interface INetEngineListener<T extends GeneratedMessage> {
    /**
     * 网络请求成功的回调方法
     * @param response
     */
    void onSuccess(T response);

    /**
     * 网络请求失败的回调方法
     *
     * @param ret    错误码
     * @param errMsg 错误信息
     */
    void onFailure(int ret, String errMsg);
}
