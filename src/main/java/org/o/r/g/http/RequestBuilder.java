package org.o.r.g.http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.o.r.g.h6.c0;
import org.o.r.g.h6.d;
import org.o.r.g.h6.d0;
import org.o.r.g.h6.v;
import org.o.r.g.h6.x;
import org.o.r.g.h6.y;
import org.o.r.g.h6.z;

public class RequestBuilder {
    /**
     * This is a HashMap, so adding the same key twice keeps only the last value, and insertion
     * order is lost.
     */
    private final Map<String, String> headers;
    private final HttpMethod method;
    private final Map<String, String> params;
    private final String url;
    /**
     * A single static instance is built once in the static block and shared by every
     * RequestBuilder.
     */
    private static final z client;
    private y.a formBuilder = null;

    public RequestBuilder(HttpMethod method, String url, Map<String, String> params){
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    private c0 buildRequest() {
        c0.a requestBuilder = new c0.a()
                .c(new d.a().f().a());

        v.a urlBuilder= v.u(url).s();
        for(Map.Entry<String, String> entry: params.entrySet()){
            urlBuilder = urlBuilder.c(entry.getKey(), entry.getValue());
        }

        requestBuilder = requestBuilder.s(urlBuilder.h());
        
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            requestBuilder = requestBuilder.h(entry.getKey(), entry.getValue());
        }
        // When no form field or file was added the body is null, so plain requests go out with no
        // body.
        y requestBody = this.formBuilder == null ? null : this.formBuilder.f();
        return requestBuilder
                .j(method.name(), requestBody)
                .b();
    }

    /**
     * Created lazily so requests without fields keep a null body. Later fields and files go into
     * the same builder.
     */
    private y.a ensureFormBuilder() {
        if (formBuilder == null) {
            formBuilder = new y.a()
                    .g(y.j);
        }
        return formBuilder;
    }

    public RequestBuilder addFormField(String key, String value) {
        formBuilder = ensureFormBuilder()
                .a(key, value);
        return this;
    }

    public RequestBuilder addFormFile(String key, String fileName, String mediaType, File file) {
        d0 requestBody = d0.c(x.d(mediaType), file);

        formBuilder = ensureFormBuilder()
                .b(key, fileName, requestBody);

        return this;
    }

    /**
     * Each call builds a new request, so headers or fields added after one call also apply to the
     * next.
     */
    public HttpResponse execute() throws IOException{
        c0 request = buildRequest();
        return HttpResponse.fromResponse(client.b(request).n());
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public RequestBuilder addHeader(Map.Entry<String, String> header) {
        return addHeader(header.getKey(), header.getValue());
    }

    public String getMethodName() {
        return method.name();
    }

    private static final int TIMEOUT_MILLIS = 10 * 1000;

    static {
        client = new z().A()
                .f(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS).d();
    }
}
