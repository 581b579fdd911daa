// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse), written for this project.
package com.sina.weibo.sdk.api.share;

/** Weibo's answer to a request; errCode 0 success, 1 cancelled, 2 failed. */
public class BaseResponse {

    public int errCode;
    public String errMsg;
}
