/*
 * Creates RequestBuilder instances; the form without params passes an empty map, so the query loop
 * adds nothing.
 */
package org.o.r.g.http;

import java.util.Collections;
import java.util.Map;

public class RequestFactory {

    public RequestBuilder createRequest(HttpMethod method, String url) {
        return createRequestWithParams(method, url, Collections.emptyMap());
    }

    public RequestBuilder createRequestWithParams(HttpMethod method, String url, Map<String, String> params) {
        return new RequestBuilder(method, url, params);
    }
}
