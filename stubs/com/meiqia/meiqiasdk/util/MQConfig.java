// Stand-in for the Meiqia customer-service SDK (com.meiqia.meiqiasdk.util.MQConfig), written for this project.
// There is no customer-service backend here, so init reports failure and no chat opens.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.glideimageloader.GlideImageloader;

public class MQConfig {

    public static void init(Context context, String appKey, GlideImageloader imageLoader,
                            OnInitCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "customer service not available");
        }
    }
}
