package org.o.r.g.http;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpResponse {
    private int code;
    private String body;
    private Headers headers;


    HttpResponse(int code, String body, Headers headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    static HttpResponse fromResponse(Response response) throws IOException{
        // body stays null when body() returns null. Otherwise it is read into a String right away.
        String body =  response.body() == null ? null : response.body().string();
        return new HttpResponse(response.code(), body, response.headers());
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns what headers.get gives for the key.
     */
    public String header(String key) {
        return headers.get(key);
    }
}
