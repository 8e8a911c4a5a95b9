// Stand-in for the LiteHttp library's StringRequest: a URL and the body to send to it; the
// response is read as a String by LiteHttp.post.
package com.litesuits.http.request;

import com.litesuits.http.request.content.multi.MultipartBody;

public class StringRequest {
    private final String url;
    private MultipartBody httpBody;

    public StringRequest(String url) {
        this.url = url;
    }

    public StringRequest setHttpBody(MultipartBody body) {
        httpBody = body;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public MultipartBody getHttpBody() {
        return httpBody;
    }
}
