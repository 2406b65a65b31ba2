package com.cydavo.http.a;

import com.android.volley.Response;

/**
 * des：结果回调
 */
public interface ResponseCallback<T> extends Response.ErrorListener,Response.Listener<T>{
}
