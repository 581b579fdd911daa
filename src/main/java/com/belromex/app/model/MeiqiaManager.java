/*
 * Opens the customer-service chat screen through the Meiqia SDK. A shared singleton keeps the
 * Context last passed to getInstance in a static field. contactCustomerService initializes
 * MQConfig with that context and starts the chat activity once initialization reports success.
 */
package com.belromex.app.model;

import android.content.Context;
import android.content.Intent;

import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.glideimageloader.GlideImageloader;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

public class MeiqiaManager {

    private static final String TAG = "MeiqiaManager";
    private static MeiqiaManager instance = new MeiqiaManager();
    private static Context mContext;

    private MeiqiaManager() {
    }

    public static MeiqiaManager getInstance(Context context) {
        // Each call replaces the stored context, so the latest caller's context is the one later
        // used for init and startActivity.
        mContext = context;
        return instance;
    }

    public void contactCustomerService() {
        // 初始化，传入 AppKey
        String appKey = "YOUR_MEIQIA_APP_KEY";
        // 初始化美洽
        MQConfig.init(mContext, appKey, new GlideImageloader(), new OnInitCallback() {

            @Override
            public void onSuccess(String data) {//初始化成功后用生成的 intent 开启会话页面
                // The intent is built only after init succeeds; onFailure is empty, so no screen
                // opens when init fails.
                Intent intent = new MQIntentBuilder(mContext).build();
                mContext.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

}
