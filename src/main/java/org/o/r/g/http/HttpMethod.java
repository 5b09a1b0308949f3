/*
 * Lists the four HTTP verbs; RequestBuilder sends each constant's name as the request method.
 */
package org.o.r.g.http;

public enum  HttpMethod{
    GET,
    POST,
    PUT,
    DELETE,
}
