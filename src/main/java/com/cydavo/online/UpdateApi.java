/*
 * Builds and sends the two POST requests of this module through the shared RequestManager: one for
 * the parameter map stored by ConfigManager and one for the version info used by UpdateAgent. Each
 * wraps the caller's ResponseCallback in a BaseJsonListener with a Gson TypeToken, so the body is
 * parsed into the matching InfoBaseJson type. Both requests are tagged "update", and
 * RequestManager.init is called with the context before each send.
 */
package com.cydavo.online;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.cydavo.http.Hosts;
import com.cydavo.http.RequestManager;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.http.a.BaseJsonListener;
import com.cydavo.online.entity.UpdateVersionEntityRes;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UpdateApi {

    /**
     * 查询后台参数
     * @param context
     * @param listener
     */
    public static void fetchAppParameters(Context context,
                                          final ResponseCallback<InfoBaseJson<Map<String,String>>> listener){
        // Only appName is used here, and it goes into the query string. When buildAppParams
        // returns no appName key, for example after a failed package lookup, an empty name is
        // sent.
        Map<String,String> params = UpdateUtils.buildAppParams(context,"");
        String appName = "";
        if(params.containsKey("appName")){
            appName = params.get("appName");
        }

        String url = Hosts.url("http://app.api.shop.example/"
                .concat("app/getParameter?appName=")
                .concat(appName));

        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // build the nested map.
        Type type = new TypeToken<InfoBaseJson<Map<String,String>>>(){}.getType();

        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        BaseJsonListener responseListener = new BaseJsonListener<>(listener,
                type);

        RequestManager.getInstance().init(context);
        // The parameters travel in the URL, so no body map is passed.
        RequestManager.getInstance().send(Request.Method.POST,
                url,
                headers,
                null,
                "update",
                responseListener);
    }

    /**
     * 查询更新
     * @param context
     * @param lang
     * @param listener
     */
    public static void requestUpdateInfo(Context context,
                                         String lang,
                                         final ResponseCallback<InfoBaseJson<UpdateVersionEntityRes>> listener) {
//        获取最新版本号
        String url = Hosts.url(UpdateAgent.updateUrl);
        Type type = new TypeToken<InfoBaseJson<UpdateVersionEntityRes>>(){}.getType();

        Map<String, String> headers = new HashMap<>();
        headers.put("Charset","UTF-8");
        headers.put("Content-Type", "application/json;");

        // The body map holds appName, lang, code and channelName from the manifest and package
        // info.
        Map<String, String> params = UpdateUtils.buildAppParams(context,lang);
        // Only in debug mode, lists the URL and every key:value pair in one log line.
        if(UpdateAgent.debug&&null!=params) {
            Iterator<String> keys = params.keySet().iterator();
            StringBuffer sb = new StringBuffer();
            sb.append("请求url:");
            sb.append(UpdateAgent.updateUrl);
            sb.append(",请求参数----");
            while (keys.hasNext()){
                String key = keys.next();
                sb.append(key);
                sb.append(":");
                sb.append(params.get(key));
                sb.append(",");
            }
            UpdateAgent.logDebug(sb.toString());
        }

        BaseJsonListener responseListener = new BaseJsonListener<>(listener, type);

        RequestManager.getInstance().init(context);
        RequestManager.getInstance().send(Request.Method.POST,
                url,
                headers,
                params,
                "update",
                responseListener);

    }
}
