/*
 * Treats a JavaScript prompt whose default value starts with "gap:" as a plugin call and lets
 * every other prompt behave normally.
 */
package org.apache.cordova;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 页面通过 prompt(参数, "gap:[服务, 动作, 回调id]") 调用插件
 */
public class CordovaChromeClient extends WebChromeClient {
    private final CordovaWebView appView;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView appView) {
        this.appView = appView;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        if (defaultValue != null && defaultValue.startsWith("gap:")) {
            try {
                // For the default value gap:["UI","openLink","UI1"], the service, action and
                // callback id are read, and the prompt text goes along as the arguments. A
                // malformed header cancels the prompt.
                JSONArray call = new JSONArray(defaultValue.substring(4));
                appView.pluginManager.exec(call.getString(0), call.getString(1), call.getString(2), message);
            } catch (JSONException e) {
                result.cancel();
                return true;
            }
            // The prompt returns an empty string right away and no dialog appears.
            result.confirm("");
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
