/*
 * Carries a status and a message back to the page and renders them as one
 * cordova.callbackFromNative call.
 */
package org.apache.cordova;

import org.json.JSONObject;

/**
 * 回传给页面的结果
 */
public class PluginResult {
    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    private final Status status;
    private final String message;
    private boolean keepCallback = false;

    public PluginResult(Status status) {
        this(status, status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }

    /** 页面中 cordova.callbackFromNative 的调用 */
    String toJavascript(String callbackId) {
        // OK and NO_RESULT count as success. The status goes out as its ordinal, so reordering
        // Status changes what the page receives: INVALID_ACTION for id U1 renders
        // cordova.callbackFromNative("U1",false,3,"INVALID_ACTION",false);.
        boolean success = status == Status.OK || status == Status.NO_RESULT;
        return "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + status.ordinal() + "," + JSONObject.quote(message) + "," + keepCallback + ");";
    }
}
