/*
 * A Volley StringRequest whose body is the given JSON text sent as UTF-8, with the same callback
 * given both the answer string and the error.
 */
package com.cydavo.http.d;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.cydavo.http.a.ResponseCallback;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Sends a JSON string body and delivers the answer's body as a String.
 */
public class JsonRequest extends StringRequest {
    private final String body;
    private Map<String, String> headers;

    public JsonRequest(int method, String url, String body, ResponseCallback<String> listener) {
        super(method, url, listener, listener);
        this.body = body;
        // Answers are neither stored in nor served from Volley's cache.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encoded as UTF-8 to match the content type; a null body sends none.
        return body == null ? null : body.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Headers given to setHeaders replace StringRequest's defaults entirely; until then, or
        // after setting null, the defaults are used.
        if (headers != null) {
            return headers;
        }
        return super.getHeaders();
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
