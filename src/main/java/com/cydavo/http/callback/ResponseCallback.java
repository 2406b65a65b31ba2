/*
 * Gets the parsed result on success, or a code, message and result on failure.
 */
package com.cydavo.http.callback;

/**
 * des：解析后的结果回调
 */
public interface ResponseCallback<T> {
    void onSuccess(T t);

    void onFailure(int code, String msg, T t);
}
