/*
 * A Volley StringRequest that sends a string map as its form body and takes its headers and
 * Content-Type from the caller.
 */
package com.cydavo.http.d;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.cydavo.http.a.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class FormStringRequest extends StringRequest {
    private Map<String, String> headers = new HashMap<>();
    private Map<String,String> params = new HashMap<>();


    public FormStringRequest(int method, String url, Map<String, String> params, ResponseCallback<String> listener) {
        // The one callback serves as both the success listener and the error listener.
        super(method, url, listener, listener);
        this.params = params;
        // Answers of the app's API are never served from Volley's cache, which is keyed by url only.
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        if (headers != null && headers.get("Content-Type") != null) {

            // Example: "application/x-www-form-urlencoded" becomes
            // "application/x-www-form-urlencoded; charset=UTF-8".
            return headers.get("Content-Type").concat("; charset=UTF-8");
        } else
            return super.getBodyContentType();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if(params != null) {
            return params;
        }
        // Volley's default is also null, so null params mean no body is sent.
        return super.getParams();
    }


    @Override
    public Map<String,String> getHeaders() throws AuthFailureError {
        // setHeaders may replace the initial empty map with null; Volley's default empty headers
        // then apply.
        if(headers != null) {
            return headers;
        }
        return super.getHeaders();
    }
    public void setHeaders(Map<String,String> headers){
        this.headers= headers;
    }

}
