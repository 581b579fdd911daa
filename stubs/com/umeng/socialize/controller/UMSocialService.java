// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.controller.UMSocialService), written for this project.
// No real account: an auth completes at once with an id and token derived from the platform's
// app key and the call; profile reads need that auth; a share completes with 200.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

    /** Status codes reported to listeners. */
    private static final int STATUS_OK = 200;
    private static final int STATUS_NO_AUTH = -101;
    private static final String EXPIRES_IN = "7776000";

    private final String mDescriptor;
    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, Bundle> mAuthorized = new EnumMap<>(SHARE_MEDIA.class);
    private String mShareContent;
    private Object mShareMedia;
    private int mCallCount;

    UMSocialService(String descriptor) {
        mDescriptor = descriptor;
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    /**
     * Unlike UMeng, no platform app or web page opens; onStart and onComplete both run before this
     * returns, and onError and onCancel are never called.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform,
                              SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        UMSsoHandler handler = mConfig.getSsoHandler(platform);
        String appKey = handler != null && handler.getAppId() != null ? handler.getAppId() : mDescriptor;
        String uid = derive("uid", platform.name(), appKey);
        String token = derive("token", platform.name(), appKey, uid, String.valueOf(++mCallCount));
        Bundle value = new Bundle();
        value.putString("uid", uid);
        value.putString("openid", uid);
        value.putString("access_token", token);
        value.putString("expires_in", EXPIRES_IN);
        mAuthorized.put(platform, value);
        listener.onComplete(value, platform);
    }

    /**
     * Unlike UMeng, the info is made up from the stored auth, not fetched from the platform.
     */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                                SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Bundle auth = mAuthorized.get(platform);
        if (auth == null) {
            listener.onComplete(STATUS_NO_AUTH, null);
            return;
        }
        String uid = auth.getString("uid");
        String name = platform.name().toLowerCase() + "_" + uid.substring(0, 8);
        Map<String, Object> info = new HashMap<>();
        if (platform == SHARE_MEDIA.SINA) {
            info.put("uid", uid);
            info.put("screen_name", name);
            info.put("access_token", auth.getString("access_token"));
        } else if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            info.put("openid", uid);
            info.put("unionid", derive("unionid", uid));
            info.put("nickname", name);
        } else {
            info.put("openid", uid);
            info.put("screen_name", name);
            info.put("access_token", auth.getString("access_token"));
        }
        info.put("expiresIn", EXPIRES_IN);
        listener.onComplete(STATUS_OK, info);
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMImage image) {
        mShareMedia = image;
    }

    public void setShareMedia(BaseShareContent content) {
        mShareMedia = content;
    }

    /** The share panel is not shown by this stand-in. */
    public void openShare(Activity activity, boolean forceLogin) {
    }

    /**
     * Unlike UMeng, which sends the content and media set earlier to the platform, this never
     * reads them and posts nothing.
     */
    public void postShare(Context context, SHARE_MEDIA platform,
                          SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, STATUS_OK, new SocializeEntity(mDescriptor));
    }

    public void deleteOauth(Context context, SHARE_MEDIA platform,
                            SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        mAuthorized.remove(platform);
        listener.onComplete(STATUS_OK, new SocializeEntity(mDescriptor));
    }

    private static String derive(String... parts) {
        String joined = String.join(":", parts);
        return UUID.nameUUIDFromBytes(joined.getBytes(Charset.forName("UTF-8")))
                .toString().replace("-", "");
    }
}
