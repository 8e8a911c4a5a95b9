/*
 * A WebView that holds the plugin bridge. init stores the two URL lists that CordovaWebViewClient
 * reads, builds the PluginManager, installs both clients and turns JavaScript on, so init must run
 * before any page load, plugin call or handleDestroy. Scripts for the page go through
 * sendJavascript's main-looper handler. The back key walks the page history until disableBackKey
 * is called.
 */
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.List;
import java.util.Map;

/**
 * 显示页面并把页面的调用交给插件的 WebView
 */
public class CordovaWebView extends WebView {
    public PluginManager pluginManager;
    List<String> whitelist;
    List<String> externalWhitelist;
    private boolean backKeyDisabled = false;
    /**
     * Bound to the main looper, so a post from any thread runs where WebView calls must be made.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(CordovaInterface cordova, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient,
            List<PluginEntry> pluginEntries, List<String> whitelist, List<String> externalWhitelist,
            Map<String, String> preferences) {
        // Set before the clients are attached, because CordovaWebViewClient reads both lists on
        // every navigation and a null list would throw there.
        this.whitelist = whitelist;
        this.externalWhitelist = externalWhitelist;
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        setWebViewClient(webViewClient);
        setWebChromeClient(webChromeClient);
        getSettings().setJavaScriptEnabled(true);
    }

    /** 在 UI 线程执行页面脚本，可从任意线程调用 */
    void sendJavascript(final String js) {
        // Posting also means the script runs only after the current main-thread task, which is why
        // the tests idle the looper before reading the last evaluated script.
        handler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    /**
     * @return 是否有可以返回的页面
     */
    public boolean backHistory() {
        return canGoBack();
    }

    /** 返回键不再用于网页后退，交给界面处理 */
    public void disableBackKey() {
        backKeyDisabled = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back press with history left and the key not disabled is consumed here; every
        // other key, or a back press with no history, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyDisabled && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void handleDestroy() {
        pluginManager.onDestroy();
    }
}
