/*
 * Static entry points for GET, POST and PUT. Each hands url, headers, params and tag unchanged to
 * RequestManager and wraps the caller's callback in a JsonCallback that carries the target type.
 */
package com.cydavo.home.controller;

import com.cydavo.home.network.JsonCallback;
import com.cydavo.http.RequestManager;
import com.cydavo.http.callback.ResponseCallback;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The cloud calls: each answer is parsed to type by JsonCallback (ret 1 success, -22 re-login).
 */
public class HttpRequests {

    private HttpRequests() {
    }

    public static void get(String url, Map<String, String> headers, Object params, Object tag, Type type, ResponseCallback callback) {
        // The caller's callback is reached only through this JsonCallback, together with type.
        RequestManager.getInstance().get(url, headers, params, tag, new JsonCallback(callback, type));
    }

    public static void post(String url, Map<String, String> headers, Object params, Object tag, Type type, ResponseCallback callback) {
        RequestManager.getInstance().post(url, headers, params, tag, new JsonCallback(callback, type));
    }

    public static void put(String url, Map<String, String> headers, Object params, Object tag, Type type, ResponseCallback callback) {
        RequestManager.getInstance().put(url, headers, params, tag, new JsonCallback(callback, type));
    }
}
