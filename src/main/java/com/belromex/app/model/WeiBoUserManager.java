/*
 * Fetches a Weibo user's info over HTTP with OkHttp and takes the nickname and large avatar URL
 * out of the raw reply text by searching for marker strings. The two values go into
 * AccountManager's thridNickname and thridUserIcon. Event 38 is then posted on the default
 * EventBus so listeners can read them.
 */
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
    public static void getWeiboUserInfo(String infoUrl) {

        Log.i("TAG", "url= " + infoUrl);
        OkHttpClient client = new OkHttpClient();
        // The call is enqueued, so this method returns at once and the parsing runs later in the
        // callback.
        Request request = new Request.Builder().url(infoUrl).build();
        try {
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    String info = response.body().string();
                    Log.i(TAG, "response " + info);
                    Log.i(TAG, "index = " + info.indexOf("\"name"));
                    // The nickname runs from 8 characters past "_name" to 2 before "\"name". For
                    // example, markers at 100 and 130 give substring(108, 128). The icon runs from
                    // 15 past "avatar_large" to 3 before "avatar_hd".
                    int nameStart = info.indexOf("_name");
                    int nameEnd = info.indexOf("\"name");
                    int iconStart = info.indexOf("avatar_large");
                    int iconEnd = info.indexOf("avatar_hd");
                    // Stops when a marker is missing or a start would pass its end, which would
                    // make substring throw.
                    if (nameStart < 0 || nameEnd < 0 || iconStart < 0 || iconEnd < 0
                            || nameStart + 8 > nameEnd - 2 || iconStart + 15 > iconEnd - 3) {
                        Log.i(TAG, "unexpected response format");
                        return;
                    }
                    String nickname = info.substring(nameStart + 8, nameEnd - 2);
                    String icon = info.substring(iconStart + 15, iconEnd - 3);
                    AccountManager.getInstance().thridNickname = nickname;
                    AccountManager.getInstance().thridUserIcon = icon;
                    Log.i(TAG, "nickname = " + nickname + " icon  " + icon);

                    EventBus.getDefault().post(new BusEvent(38, null));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
