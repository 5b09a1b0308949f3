package org.o.r.g.http;

import java.io.IOException;

import org.o.r.g.h6.e0;
import org.o.r.g.h6.u;

public class HttpResponse {
    private int code;
    private String body;
    private u headers;


    HttpResponse(int code, String body, u headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    static HttpResponse fromResponse(e0 response) throws IOException{
        // body stays null when a() returns null. Otherwise it is read into a String right away.
        String body =  response.a() == null ? null : response.a().string();
        return new HttpResponse(response.e(), body, response.j());
    }

    public String getBody() {
        return body;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns what headers.d gives for the key.
     */
    public String header(String key) {
        return headers.d(key);
    }
}
