/*
 * toMap flattens the params into an ordered map of strings, taking a Map's entries directly and
 * any other object through Gson's JSON tree; toQueryString joins that map as key=value pairs
 * separated by &. When encode is true, keys and values both go through URLEncoder with UTF-8.
 */
package com.cydavo.http.e;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns request params (null, a Map or a bean) into form fields or a query string.
 * Null values are left out; a bean's fields are read through Gson.
 */
public class ParamEncoder {

    public static Map<String, String> toMap(Object params, boolean encode) {
        // LinkedHashMap keeps the Map's iteration order or the order of the Gson tree's fields, so
        // the query string comes out in that order.
        Map<String, String> map = new LinkedHashMap<>();
        if (params == null) {
            return map;
        }
        if (params instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
                // Entries with a null key or value are left out rather than sent as the text null.
                if (entry.getKey() != null && entry.getValue() != null) {
                    map.put(encode(String.valueOf(entry.getKey()), encode), encode(String.valueOf(entry.getValue()), encode));
                }
            }
            return map;
        }
        JsonObject object = new Gson().toJsonTree(params).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (!value.isJsonNull()) {
                // Primitives give their plain text, so a string field keeps no quotes, while
                // nested objects and arrays are sent as their JSON text.
                map.put(encode(entry.getKey(), encode), encode(value.isJsonPrimitive() ? value.getAsString() : value.toString(), encode));
            }
        }
        return map;
    }

    public static String toQueryString(Object params, boolean encode) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : toMap(params, encode).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // With encode true, a key a b and value x&y give a+b=x%26y; null params give an empty
            // string.
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    private static String encode(String value, boolean encode) {
        if (!encode) {
            return value;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
