// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.sso.SinaSsoHandler), written for this project.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(null, null);
    }

    @Override
    public int getRequestCode() {
        return 5650;
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SINA;
    }
}
