// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.IWeiboHandler), written for this project.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
