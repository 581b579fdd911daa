// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), written for this project.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    /** Billing answers unpaid unless a test has called setPaidForTest(true). */
    static volatile boolean sPaid;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * Ignores checkSignature, which the SDK uses to verify WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiImpl(context, appId);
    }

    /** For tests only: makes later WeChat pay requests answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }
}
