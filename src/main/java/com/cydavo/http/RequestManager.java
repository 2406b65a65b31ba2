/*
 * Sends HTTP requests through one shared Volley queue. It picks a form-encoded or a JSON request
 * from the Content-Type header. The get, post, put and send methods all lead into sendRequest.
 * sendRequest appends GET parameters to the url and hands off to dispatch, which builds a
 * FormStringRequest or a JsonRequest and queues it with a retry policy. The queue and the default
 * RetryConfig exist only after init has run with a non-null context. Before that, requests are
 * built but never queued, so their callbacks never fire.
 */
package com.cydavo.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.cydavo.http.b.RetryConfig;
import com.cydavo.http.d.FormStringRequest;
import com.cydavo.http.d.JsonRequest;
import com.cydavo.http.e.ParamEncoder;

import java.io.File;
import java.util.Map;

/**
 * des：请求管理器，通过Volley实现
 */
public class RequestManager {

    /**
     * Read by the response listeners; when true, they log server error details and response
     * bodies.
     */
    public   static boolean debug;
    /**
     * Stays null until init, and while it is null every send is dropped without a callback.
     */
    private RequestQueue requestQueue = null;
    /**
     * Set in init; the public send methods pass it on as the per-request policy.
     */
    private RetryConfig retryConfig;

    /**
     * 静态内部类
     * 单例
     */
    private static class SingletonHolder {
        /**
         * The holder class is loaded, and the instance built, only on the first getInstance call,
         * and JVM class initialization guarantees a single instance even under concurrent first
         * calls.
         */
        private static final RequestManager instance = new RequestManager();
    }

    /**
     * 获取当前实例
     *
     * @return RequestManager
     */
    public static RequestManager getInstance() {
        return SingletonHolder.instance;
    }


    public void send(int method, String url, Map<String, String> headers, Object params, Object tag, com.cydavo.http.a.ResponseCallback responseCallback){
        sendRequest(method, url, headers, params, tag, retryConfig, responseCallback);
    }



    /**
     * Like send, these shortcuts fix the method and use the default retry settings, which stay
     * null until init.
     */
    public void get(String url, Map<String, String> headers, Object params, Object tag, com.cydavo.http.a.ResponseCallback responseCallback){
        sendRequest(Request.Method.GET, url, headers, params, tag, retryConfig, responseCallback);
    }

    public void post(String url, Map<String, String> headers, Object params, Object tag, com.cydavo.http.a.ResponseCallback responseCallback){
        sendRequest(Request.Method.POST, url, headers, params, tag, retryConfig, responseCallback);
    }

    public void put(String url, Map<String, String> headers, Object params, Object tag, com.cydavo.http.a.ResponseCallback responseCallback){
        sendRequest(Request.Method.PUT, url, headers, params, tag, retryConfig, responseCallback);
    }

    /**
     * 发送请求
     * @param method
     * @param url 请求地址
     * @param params 请求参数
     * @param tag 请求标签，用于请求时进行标示
     * @param retryPolicy 重试策略配置
     * @param responseCallback 回调
     */
    public void sendRequest(int method, String url, Map<String, String> headers , Object params, Object tag, RetryConfig retryPolicy, com.cydavo.http.a.ResponseCallback responseCallback){
        // A null or empty url is dropped without calling the callback, so the caller gets neither
        // success nor failure.
        if(TextUtils.isEmpty(url)){
            return;
        }
        // Only GET moves the parameters into the query string, but params are still handed to
        // dispatch for the request it builds.
        String realUrl = appendQuery(method, url,params);
        String contentType = getContentType(headers);
        dispatch(method, realUrl, headers, params, tag, retryPolicy, responseCallback, contentType);
    }

    /**
     * 分发 不同格式的请求
     * @param method
     * @param url
     * @param headers
     * @param params
     * @param tag
     * @param retryPolicy
     * @param callback
     * @param contentType
     */
    private void dispatch(int method, String url, Map<String, String> headers , Object params, Object tag, RetryConfig retryPolicy, com.cydavo.http.a.ResponseCallback callback, String contentType){
        // The test is a substring match, so "application/x-www-form-urlencoded" takes the form
        // path, while any other type, such as "multipart/form-data", is sent as JSON.
        if(contentType.contains("x-www-form-urlencoded")){
            buildFormRequest(method, url, headers, params, tag, retryPolicy, callback);
        }else{
            buildJsonRequest( method, url, headers, params, tag, retryPolicy,callback);
        }

    }

    /**
     * 获取Content-Type
     * @param headers
     * @return
     */
    private String getContentType(Map<String, String> headers) {
        String contentType = null;
        if(headers != null){
            // The key must be exactly "Content-Type"; a header stored as "content-type" is not
            // found, and the JSON default applies.
            contentType = headers.get("Content-Type");
        }
        if(TextUtils.isEmpty(contentType)){
            contentType = "application/json";
        }
        return contentType;
    }

    /**
     * 拼接链接字符串
     * @param method
     * @param url
     * @param params
     * @return
     */
    private String appendQuery(int method, String url, Object params) {
        String realUrl = url;
        if(method == Request.Method.GET){
            String query = ParamEncoder.toQueryString(params, false);
            if(!TextUtils.isEmpty(query)){
                // Example: "/list?page=1" with query "size=20" becomes "/list?page=1&size=20", and
                // "/list" becomes "/list?size=20"; an empty query leaves the url unchanged.
                if(url.contains("?")){
                    realUrl = url + "&" + query;
                }else{
                    realUrl = url + "?" + query;
                }
            }
        }
        return realUrl;
    }





    /**
     * 构造并添加请求
     * @param method
     * @param url
     * @param headers
     * @param params
     * @param tag
     * @param retryPolicy
     * @param responseCallback
     */
    private void buildJsonRequest(int method, String url, Map<String, String> headers , Object params, Object tag, RetryConfig retryPolicy, com.cydavo.http.a.ResponseCallback responseCallback) {
        String data = null;
        // With null params the body data stays null, instead of the text "null" that Gson would
        // produce.
        if(params != null){
            data = new Gson().toJson(params);
        }
        JsonRequest jsonRequest = new JsonRequest(method,url,data,responseCallback);
        // Untagged requests all get the same interned empty string, and Volley's cancelAll
        // compares tags by identity, so cancelAll("") reaches them.
        jsonRequest.setTag(tag == null ? "" : tag);
        jsonRequest.setHeaders(headers);
        // A per-call RetryConfig wins over the manager default. With 5000 ms, 1 retry and Volley's
        // backoff multiplier of 1, the retry gets 10000 ms, so a call can take about 15000 ms
        // before it fails.
        if(retryPolicy != null){
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(retryPolicy.getTimeoutMs(),retryPolicy.getMaxRetries(),DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }else if(this.retryConfig != null){
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(this.retryConfig.getTimeoutMs(),this.retryConfig.getMaxRetries(),DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        // Before init, the request built above is discarded here.
        if(requestQueue != null){
            requestQueue.add(jsonRequest);
        }
    }

    /**
     * 构造并添加请求
     * @param method
     * @param url
     * @param headers
     * @param params
     * @param tag
     * @param retryPolicy
     * @param responseCallback
     */
    private void buildFormRequest(int method, String url, Map<String, String> headers, Object params, Object tag, RetryConfig retryPolicy, com.cydavo.http.a.ResponseCallback responseCallback) {
        Map<String, String> map = ParamEncoder.toMap(params,false);

        FormStringRequest request = new FormStringRequest(method,url,map,responseCallback);
        request.setTag(tag == null ? "" : tag);
        request.setHeaders(headers);
        if(retryPolicy != null){
            request.setRetryPolicy(new DefaultRetryPolicy(retryPolicy.getTimeoutMs(),retryPolicy.getMaxRetries(),DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }else if(this.retryConfig != null){
            request.setRetryPolicy(new DefaultRetryPolicy(this.retryConfig.getTimeoutMs(),this.retryConfig.getMaxRetries(),DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        if(requestQueue != null){
            requestQueue.add(request);
        }
    }

    /**
     * 通过标签取消请求
     * @param tag 取消的请求标签
     */
    public void cancelAll(Object tag) {
        if(requestQueue != null&& tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /**
     * 初始化请求队列 ，放入Application创建中
     *
     * @param context
     */
    public synchronized void init(Context context) {
        // Because the method is synchronized and checks the queue for null, only the first call
        // with a context builds the queue. Using the application context keeps the queue from
        // holding an Activity.
        if(context != null && requestQueue == null){

            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            PlatformTrustManager.install();
            retryConfig = new RetryConfig();

            // Volley.newRequestQueue keeps its disk cache in this same "volley" folder. The
            // ClearCacheRequest, queued before any other request, therefore wipes responses
            // already cached there.
            File cacheDir = new File(context.getCacheDir(),"volley");
            DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir);
            ClearCacheRequest clearCacheRequest = new ClearCacheRequest(diskBasedCache,null);
            requestQueue.add(clearCacheRequest);


        }
    }



    @Deprecated
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

}
