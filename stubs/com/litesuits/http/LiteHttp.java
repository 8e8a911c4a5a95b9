// Stand-in for the LiteHttp library's client: post sends the request's multipart body with the
// JDK's HttpURLConnection (so http.proxyHost/http.proxyPort apply) and returns the response body,
// or null when the request fails, as the library does.
package com.litesuits.http;

import com.litesuits.http.request.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LiteHttp {

    /**
     * The config is ignored here; the library builds its client from it.
     */
    public static LiteHttp newApacheHttpClient(HttpConfig config) {
        return new LiteHttp();
    }

    public String post(StringRequest request) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", request.getHttpBody().getContentType());
            try (OutputStream out = c.getOutputStream()) {
                request.getHttpBody().writeTo(out);
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream is = in) {
                is.transferTo(body);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
