// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK), written for this project.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareApiImpl(appKey);
    }
}
