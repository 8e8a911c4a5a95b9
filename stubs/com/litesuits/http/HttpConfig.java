// Stand-in for the LiteHttp library's HttpConfig: the client settings. The stand-in client needs
// none, so it only takes the Context the app passes.
package com.litesuits.http;

import android.content.Context;

public class HttpConfig {
    public HttpConfig(Context context) {
    }
}
