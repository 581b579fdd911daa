// Stand-in for UMeng analytics (com.umeng.analytics.MobclickAgent): a no-op
// stand-in written for this project; nothing is recorded or sent.
package com.umeng.analytics;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
