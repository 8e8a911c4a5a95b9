// Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt here): it pays nothing and
// answers as a user who cancels (6001) unless a test's own call to setResultStatus sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String resultStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the resultStatus that the next pay calls answer; null goes back to the default, 6001. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Answers "resultStatus={…};result={…};memo={…}"; result carries the order only when paid or pending. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus == null ? "6001" : resultStatus;
        boolean taken = status.equals("9000") || status.equals("8000");
        return "resultStatus={" + status + "};result={" + (taken ? orderInfo : "") + "};memo={}";
    }
}
