/*
 * Decides where each navigation goes. A whitelist match loads in the web view, an
 * externalWhitelist match is handed to another app through an ACTION_VIEW intent, and every other
 * URL is blocked.
 */
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 白名单内的链接在本页打开，外部白名单内的交给其他应用，其余不打开
 */
public class CordovaWebViewClient extends WebViewClient {
    private final CordovaInterface cordova;
    private final CordovaWebView appView;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView appView) {
        this.cordova = cordova;
        this.appView = appView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (matches(appView.whitelist, url)) {
            // False lets the web view load the URL itself; every other path returns true, which
            // cancels the load.
            return false;
        }
        if (matches(appView.externalWhitelist, url)) {
            try {
                cordova.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.e("CordovaWebViewClient", "Can't open " + url, e);
            }
        }
        return true;
    }

    /** origin 中的 * 匹配任意字符 */
    private static boolean matches(List<String> origins, String url) {
        for (String origin : origins) {
            // Quoting makes the origin literal and each * reopens the quote around .*, so origin
            // a*b becomes \Qa\E.*\Qb\E; matches must cover the whole URL, so it accepts axxb but
            // not axxbc.
            if (Pattern.matches(Pattern.quote(origin).replace("*", "\\E.*\\Q"), url)) {
                return true;
            }
        }
        return false;
    }
}
