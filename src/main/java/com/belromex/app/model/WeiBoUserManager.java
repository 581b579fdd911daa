package com.belromex.app.model;

import android.util.Log;

import com.belromex.app.utils.BusEvent;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class WeiBoUserManager {

    public static String TAG = "WeiboUserManager";

    // 请求微博用户信息，从返回文本中截取昵称和头像
    public static void getWeiboUserInfo(String info) {

        String infoUrl = info;
        Log.i("TAG", "url= " + infoUrl);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(infoUrl).build();
        try {
            // enqueue returns at once and the callback runs later, so this catch covers only
            // building and queueing the call, not the parsing below.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String info = response.body().string();
                    Log.i(TAG, "response " + info);
                    Log.i(TAG, "index = " + info.indexOf("\"name"));
                    // Both values are cut from the raw body text by marker positions, so they
                    // depend on the exact order and spacing of keys in the response.
                    String nickname = info.substring(
                            info.indexOf("_name") + 8, info.indexOf("\"name") - 2);
                    String icon = info.substring(info.indexOf("avatar_large") + 15,
                            info.indexOf("avatar_hd") - 3);
                    AccountManager.getInstance().thridNickname = nickname;
                    AccountManager.getInstance().thridUserIcon = icon;
                    Log.i(TAG, "nickname = " + nickname + " icon  " + icon);

                    // Posted only after both fields on AccountManager are set.
                    EventBus.getDefault().post(new BusEvent(38, null));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
