/*
 * Billing stand-in for Alipay's PayTask: every payment answers unpaid (resultStatus 6001) unless a
 * test's own call to setPaid(true) says otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        System.out.println("PayTask.pay(" + orderInfo + ")");
        return paid ? "resultStatus={9000};result={" + orderInfo + "};memo={}"
                : "resultStatus={6001};result={};memo={not paid}";
    }
}
