// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), written for this project.
// Billing: no payment is made. pay() answers at once in Alipay's result format
// "resultStatus={...};memo={...};result={...}": 6001 (user cancelled, unpaid) unless a test has
// called setPaidForTest(true), then 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaid;

    /**
     * The activity argument is ignored here; the real PayTask uses it to open the Alipay payment
     * screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: makes later pay() calls answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    /** Pays the order described by orderInfo and returns the result string. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
