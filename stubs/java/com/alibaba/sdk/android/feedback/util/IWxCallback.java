/*
 * Answers FeedbackAPI.getFeedbackUnreadCount through onSuccess or onError.
 */
package com.alibaba.sdk.android.feedback.util;

/**
 * Stand-in for the Alibaba feedback SDK's callback (the SDK is not served): the answer of an
 * asynchronous feedback query.
 */
public interface IWxCallback {
    void onSuccess(Object... args);

    void onError(int code, String msg);

    void onProgress(int progress);
}
