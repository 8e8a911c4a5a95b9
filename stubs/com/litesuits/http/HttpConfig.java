package com.litesuits.http;

import android.content.Context;

/** SKELETON - to be written (issue 6) */
public class HttpConfig {
    public HttpConfig(Context context) {
    }
}
