package com.litesuits.http;

import android.content.Context;

/**
 * Stand-in for the LiteHttp library's HttpConfig: the client settings. The stand-in client needs
 * none, so it only takes the Context the app passes.
 */
public class HttpConfig {
    public HttpConfig(Context context) {
    }
}
