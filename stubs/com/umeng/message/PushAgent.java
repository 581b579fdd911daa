// Stand-in for UMeng push (com.umeng.message.PushAgent), written for this project.
// No network: enable() registers at once with a device token derived from the app's package.
package com.umeng.message;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushAgent {

    private static PushAgent sInstance;

    private final String mPackageName;

    private PushAgent(Context context) {
        mPackageName = context.getPackageName();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Turns push on and reports the device token to the callback. */
    public void enable(IUmengRegisterCallback callback) {
        String token = UUID.nameUUIDFromBytes(("umeng-push:" + mPackageName)
                .getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
        if (callback != null) {
            callback.onRegistered(token);
        }
    }
}
