/*
 * Plain holder for an HTTP status code and reply text, filled in by performRequest.
 */
package com.cydavo.home.network;

class HttpResult {
    public int statusCode;
    public String body;

    public HttpResult() {
    }
}
