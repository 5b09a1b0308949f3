/*
 * Assembles and sends one blocking HTTP call through a single OkHttp client shared by every
 * instance, with a 10-second limit on the whole call. The method, URL and query map are fixed at
 * construction. Headers and multipart form parts are added through chained calls that return this.
 * execute() then turns them into a Request, runs it on the calling thread and wraps the reply in
 * HttpResponse. The form builder is created only when the first form part is added, so a request
 * without parts carries no body.
 */
package org.o.r.g.http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class RequestBuilder {
    private final Map<String, String> headers;
    private final HttpMethod method;
    private final Map<String, String> params;
    private final String url;
    private static final OkHttpClient client;
    private MultipartBody.Builder formBuilder = null;

    public RequestBuilder(HttpMethod method, String url, Map<String, String> params){
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    private Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build());

        // url must parse as an http or https URL; otherwise HttpUrl.parse returns null and
        // newBuilder throws NullPointerException.
        HttpUrl.Builder urlBuilder= HttpUrl.parse(url).newBuilder();
        for(Map.Entry<String, String> entry: params.entrySet()){
            // Keys and values are added as already percent-encoded, so callers must encode
            // reserved characters themselves.
            urlBuilder = urlBuilder.addEncodedQueryParameter(entry.getKey(), entry.getValue());
        }

        requestBuilder = requestBuilder.url(urlBuilder.build());
        
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() replaces any earlier value of the same name, and the map already keeps only
            // the last addHeader per key.
            requestBuilder = requestBuilder.header(entry.getKey(), entry.getValue());
        }
        // OkHttp's method() rejects a null body for POST and PUT and rejects any body for GET. So
        // POST and PUT requests need at least one form part, and GET requests need none.
        MultipartBody requestBody = this.formBuilder == null ? null : this.formBuilder.build();
        return requestBuilder
                .method(method.name(), requestBody)
                .build();
    }

    private MultipartBody.Builder ensureFormBuilder() {
        if (formBuilder == null) {
            formBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
        }
        return formBuilder;
    }

    public RequestBuilder addFormField(String key, String value) {
        formBuilder = ensureFormBuilder()
                .addFormDataPart(key, value);
        return this;
    }

    public RequestBuilder addFormFile(String key, String fileName, String mediaType, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse(mediaType), file);

        formBuilder = ensureFormBuilder()
                .addFormDataPart(key, fileName, requestBody);

        return this;
    }

    public HttpResponse execute() throws IOException{
        Request request = buildRequest();
        return HttpResponse.fromResponse(client.newCall(request).execute());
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

    /**
     * 10 * 1000 = 10000 ms, applied by callTimeout to the whole call from connect to the end of
     * the response.
     */
    private static final int TIMEOUT_MILLIS = 10 * 1000;

    static {
        client = new OkHttpClient().newBuilder()
                .callTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS).build();
    }
}
