package com.alipay.sdk.app;

import android.app.Activity;

/** SKELETON - to be written (issue 7) */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={};result={}";
    }
}
