/*
 * Turns a Volley string answer into a BaseJson subtype with Gson and reports it to a callback. A
 * ret of 1 counts as success; any other ret becomes a failure carrying that ret, its msg and the
 * parsed object. Local failures use negative codes. Volley errors map to codes 2 to 6, which
 * ErrorMessages turns into text.
 */
package com.cydavo.http.a;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.RedirectError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydavo.http.RequestManager;
import com.cydavo.http.entity.BaseJson;

import java.lang.reflect.Type;

/**
 * des：Json结果回调
 */
public class BaseJsonListener<T extends BaseJson> implements ResponseCallback<String> {
    private Type type;
    private com.cydavo.http.callback.ResponseCallback<T> callback;

    @Override
    public void onResponse(String response) {
        parseResponse(response);
    }

    /**
     * Private, so no instance is made without a callback and a type.
     */
    private BaseJsonListener() {
    }

    public BaseJsonListener(com.cydavo.http.callback.ResponseCallback<T> callback, Type type) {
        this.callback = callback;
        this.type = type;
    }

    public void parseResponse(String response) {
        if(callback == null) return;
        if(type == null){
            callback.onFailure(-1001,"", null);
            return;
        }
        T t;
        try{
            // Gson returns null for an empty body, which leads to the -100 failure below rather
            // than -1001.
            t = new Gson().fromJson(response,type);
        }catch (JsonSyntaxException e){
            Log.e("ConnectControl", "json syntax error", e);
            callback.onFailure(-1001,"", null);
            return;
        }

        if(t != null){
            switch (t.getRet()){
                case 1:
                    callback.onSuccess(t);
                    break;
                default:
                    callback.onFailure(t.getRet(), t.getMsg(), t);
                    break;
            }
        }else{
            callback.onFailure(-100 ,"", null);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(error == null){
           if(callback != null) callback.onFailure(-1,"", null);
            return;
        }
        int errorCode = 0;

        // NoConnectionError is a subclass of NetworkError, so it must be tested first; otherwise a
        // missing connection would be reported as 5 instead of 4.
        if(error instanceof NoConnectionError){
            errorCode = 4;
        }else if(error instanceof NetworkError){
            errorCode = 5;
        }else if(error instanceof TimeoutError){
            errorCode = 3;
        }else if(error instanceof RedirectError){
            errorCode = 6;
        }else if(error instanceof ServerError){
            errorCode = 5;
            if(RequestManager.debug) {
                Log.e("ConnectControl", ""+error.getMessage());

                if(error.networkResponse != null && error.networkResponse.data != null){
                    Log.e("ConnectControl",""+ new String(error.networkResponse.data));

                }
            }
        }else  {
            // Any other error, such as an authentication failure or a parse error, falls back to
            // code 2.
            errorCode = 2;

        }
        if(callback != null) callback.onFailure(errorCode ,"", null);
    }

}
