/*
 * Parses with Gson as BaseJsonListener does, but has no ret check, so every non-null result counts
 * as success. Volley errors map to the same codes, except that redirects have no case of their
 * own.
 */
package com.cydavo.http.a;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydavo.http.RequestManager;

import java.lang.reflect.Type;

/**
 * Parses the String body of an answer into T with Gson.
 */
public class JsonListener <T> implements ResponseCallback<String>{
    /**
     * Protected, so subclasses can parse with the same type and report to the same callback.
     */
    protected Type type;
    protected com.cydavo.http.callback.ResponseCallback<T> callback;

    @Override
    public void onResponse(String response) {
        parseResponse(response);
    }


    public JsonListener(com.cydavo.http.callback.ResponseCallback<T> callback, Type type) {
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
            t = new Gson().fromJson(response,type);
        }catch (JsonSyntaxException e){
            Log.e("ConnectControl", "json syntax error", e);
            callback.onFailure(-1001,"", null);
            return;
        }

        if(t != null){
            callback.onSuccess(t);
        }else{
            callback.onFailure(-100 ,"", null);
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {

        int errorCode = 0;

        // There is no null guard here: a null error matches no instanceof test and is reported as
        // code 2, as is a RedirectError.
        if(error instanceof NoConnectionError){
            errorCode = 4;
        }else if(error instanceof NetworkError){
            errorCode = 5;
        }else if(error instanceof TimeoutError){
            errorCode = 3;
        }else if(error instanceof ServerError){
            errorCode = 5;
            // The body is decoded with the platform default charset and is logged only in debug
            // mode.
            if(error.networkResponse != null && error.networkResponse.data != null){
                if(RequestManager.debug)
                    Log.d("ConnectControl",""+ new String(error.networkResponse.data));
            }
        }else  {
            errorCode = 2;

        }
        if(callback != null) callback.onFailure(errorCode ,"", null);
    }

}
