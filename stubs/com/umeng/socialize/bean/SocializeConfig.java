// Stand-in for the old UMeng socialize SDK (com.umeng.socialize.bean.SocializeConfig), written for this project.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

    private final List<UMSsoHandler> mHandlers = new ArrayList<>();
    private final List<SHARE_MEDIA> mPlatformOrder = new ArrayList<>();
    private boolean mShowToast = true;

    /** Registers a handler; a later one for the same platform comes first. */
    public void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            mHandlers.add(0, handler);
        }
    }

    /** The handler whose authorize activity uses this request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        for (UMSsoHandler handler : mHandlers) {
            if (handler.getRequestCode() == requestCode) {
                return handler;
            }
        }
        return null;
    }

    /** The handler registered for a platform, or null. */
    public UMSsoHandler getSsoHandler(SHARE_MEDIA platform) {
        for (UMSsoHandler handler : mHandlers) {
            if (handler.getPlatform() == platform) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Stored but never read, unlike UMeng, which orders its share panel by it.
     */
    public void setPlatformOrder(SHARE_MEDIA... platforms) {
        mPlatformOrder.clear();
        mPlatformOrder.addAll(Arrays.asList(platforms));
    }

    /**
     * Unlike UMeng, this turns off no toasts here.
     */
    public void closeToast() {
        mShowToast = false;
    }
}
