// Stand-in for the QQ SDK (com.tencent.connect.UserInfo), written for this project.
// The profile of a signed-in session: a nickname made from the openid and no picture.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    /**
     * Answers at once on the calling thread, unlike the QQ SDK, which answers after a network
     * request.
     */
    public void getUserInfo(IUiListener listener) {
        if (mToken == null || !mToken.isSessionValid()) {
            listener.onError(new UiError(100030, "not signed in", null));
            return;
        }
        try {
            JSONObject response = new JSONObject();
            response.put("ret", 0);
            response.put("nickname", "QQ" + mToken.getOpenId().substring(0, 6));
            response.put("figureurl_qq_1", "");
            response.put("figureurl_qq_2", "");
            listener.onComplete(response);
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
