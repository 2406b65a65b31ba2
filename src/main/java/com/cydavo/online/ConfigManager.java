/*
 * Pulls a string-to-string parameter map from the server and stores each entry in the
 * "CYDAVO_CONFIG" shared preferences file, then answers lookups from that file. getConfig only
 * sees new values after fetchRemoteConfig's request has succeeded; until then it returns what
 * earlier runs saved, or the default. The same preferences file also holds UpdateAgent's ignore
 * flags.
 */
package com.cydavo.online;

import android.content.Context;

import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.http.entity.InfoBaseJson;

import java.util.Iterator;
import java.util.Map;

/**
 * 用于存储联网参数信息
 */

public class ConfigManager {

    /**
     * Holder-class idiom: INSTANCE is built on first call, and JVM class initialization makes that
     * happen exactly once.
     */
    public static ConfigManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final ConfigManager INSTANCE = new ConfigManager();
    }

    /**
     * 查询远程参数
     * @param context
     */
    public void fetchRemoteConfig(final Context context){
        if(null==context)
            return;

        UpdateApi.fetchAppParameters(context, new ResponseCallback<InfoBaseJson<Map<String, String>>>() {
            // Failures are dropped, so values saved earlier stay in place.
            @Override
            public void onFailure(int re, String msg, InfoBaseJson<Map<String, String>> response) {

            }

            @Override
            public void onSuccess(InfoBaseJson<Map<String, String>> response) {
                saveConfig(context,response);
            }
        });
    }

    /**
     * 保存配置
     * @param context
     * @param response
     */
    private void saveConfig(Context context, InfoBaseJson<Map<String, String>> response){
        Map<String, String> configMap = response.getData();
        // A missing or empty map leaves stored values untouched, and keys absent from a later
        // response are never removed here.
        if(null==configMap||configMap.size()==0){
            return;
        }
        Iterator<String> keys = configMap.keySet().iterator();
        while (keys.hasNext()){
            String key = keys.next();
            String value = configMap.get(key);
            // Each entry gets its own edit and asynchronous apply.
            context.getSharedPreferences("CYDAVO_CONFIG", Context.MODE_PRIVATE)
                    .edit().putString(key,value).apply();
        }
    }

    /**
     * 获取配置参数
     * @param key
     * @return
     */
    public String getConfig(Context context,String key,String defValue){
        if(null==context){
            // A null context returns an empty string, not defValue.
            return "";
        }
        String value = context
                .getSharedPreferences("CYDAVO_CONFIG",Context.MODE_PRIVATE)
                .getString(key,defValue);
        return value;
    }
}
