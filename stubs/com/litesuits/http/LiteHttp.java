package com.litesuits.http;

import com.litesuits.http.request.StringRequest;

/** SKELETON - to be written (issue 6) */
public class LiteHttp {
    public static LiteHttp newApacheHttpClient(HttpConfig config) {
        return new LiteHttp();
    }

    public String post(StringRequest request) {
        throw new UnsupportedOperationException();
    }
}
