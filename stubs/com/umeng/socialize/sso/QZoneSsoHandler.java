// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.sso.QZoneSsoHandler), written for this project.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(appId, appKey);
    }

    @Override
    public int getRequestCode() {
        return 5657;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.QZONE;
    }
}
