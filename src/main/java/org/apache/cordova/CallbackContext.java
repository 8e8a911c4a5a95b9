/*
 * Answers one page call by turning a PluginResult into JavaScript tagged with callbackId and
 * sending it through the web view; success wraps a message as OK.
 */
package org.apache.cordova;

/**
 * 一次页面调用的回调，可在任意线程回传结果
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void sendPluginResult(PluginResult result) {
        webView.sendJavascript(result.toJavascript(callbackId));
    }
}
