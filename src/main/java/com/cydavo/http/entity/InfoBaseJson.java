/*
 * Adds one payload field to BaseJson; Gson fills it from "info" or "data", and getInfo and getData
 * both return it.
 */
package com.cydavo.http.entity;

import com.google.gson.annotations.SerializedName;

/**
 * An answer with one payload object: "info" from the cloud, "data" from the update/config server.
 */
public class InfoBaseJson<T> extends BaseJson {

    @SerializedName(value = "info", alternate = "data")
    private T info;

    public T getInfo() {
        return info;
    }

    public T getData() {
        return info;
    }
}
