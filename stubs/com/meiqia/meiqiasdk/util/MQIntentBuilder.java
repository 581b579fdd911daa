// Stand-in for the Meiqia customer-service SDK (com.meiqia.meiqiasdk.util.MQIntentBuilder), written for this project.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

public class MQIntentBuilder {

    private final Context mContext;

    public MQIntentBuilder(Context context) {
        mContext = context;
    }

    /** An intent for the chat screen; no activity of this build answers it. */
    public Intent build() {
        return new Intent("com.meiqia.meiqiasdk.action.CONVERSATION").setPackage(mContext.getPackageName());
    }
}
