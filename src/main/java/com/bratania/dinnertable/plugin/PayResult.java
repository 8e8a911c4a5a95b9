/*
 * Reads resultStatus and result from a raw payment result once, at construction; a missing key or
 * null input gives null.
 */
package com.bratania.dinnertable.plugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：resultStatus={…};result={…};memo={…}
 */
public class PayResult {
    private final String resultStatus;
    private final String result;

    public PayResult(String rawResult) {
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    private static String valueOf(String rawResult, String key) {
        if (rawResult == null) {
            return null;
        }
        // For "resultStatus={1};result={ok}" and key result, the = right after the key rules out
        // resultStatus, giving "ok". The key must start the string or follow a ;, and the lazy
        // group stops at the first } before ; or the end.
        Matcher m = Pattern.compile("(?:^|;)" + key + "=\\{(.*?)\\}(?=;|$)").matcher(rawResult);
        return m.find() ? m.group(1) : null;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
