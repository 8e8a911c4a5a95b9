package com.litesuits.http.request;

import com.litesuits.http.request.content.multi.MultipartBody;

/** SKELETON - to be written (issue 6) */
public class StringRequest {
    public StringRequest(String url) {
    }

    public StringRequest setHttpBody(MultipartBody body) {
        return this;
    }
}
