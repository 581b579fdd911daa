// Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api.Unicorn), written for this project.
// There is no customer-service backend here: opening the chat only logs the request.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {

    private static final String TAG = "Unicorn";

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Log.i(TAG, "customer service not available: " + title
                + (source != null ? " from " + source.sourceTitle : ""));
    }
}
