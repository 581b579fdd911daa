/*
 * On each handled intent, enables the push agent and, once registered, saves the device token to
 * shared preferences and passes it to NetEngine.
 */
package com.belromex.app.service;

import android.app.IntentService;
import android.content.Intent;

import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.utils.SPUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class DeviceService extends IntentService {

    /**
     * Preference key under which the token is stored.
     */
    public static String DEVICE_TOKEN = "device_token";

    public DeviceService() {
        super("device_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initDeviceToken();
    }

    private void initDeviceToken(){
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The token arrives asynchronously in this callback, not before enable returns.
        mPushAgent.enable(new IUmengRegisterCallback() {
            @Override
            public void onRegistered(String s) {
                LogUtils.d("device_token",s);
                SPUtils.putString(DeviceService.this,DEVICE_TOKEN,s);
                NetEngine.setUuid(s);
            }
        });
    }
}
