/*
 * Static front to the feedback SDK: call init once with the app key, optionally set extra info and
 * contact details, then open the SDK's feedback screen.
 */
package com.cydavo.feedbacklib;

import android.content.Context;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

/**
 * 意见反馈: wraps the feedback SDK.
 */
public class FeedbackHelper {

    public static void init(Context context, String appKey) {
        // Passes the application context rather than the caller, which may be a short-lived
        // Activity.
        FeedbackAPI.init(context.getApplicationContext(), appKey);
    }

    public static void setExtraInfo(String extraInfo) {
        FeedbackAPI.setAppExtInfo(extraInfo);
    }

    public static void setContact(String contact, String nick) {
        FeedbackAPI.setDefaultUserContactInfo(contact);
        FeedbackAPI.setUserNick(nick);
    }

    /**
     * Opens the feedback page. Returns "" when it opened, else the reason it did not.
     */
    public static String openFeedback(Context context) {
        try {
            FeedbackAPI.openFeedbackActivity(context);
            return "";
        } catch (RuntimeException e) {
            // getMessage() may be null, so a failure can also come back as null rather than a
            // reason.
            return e.getMessage();
        }
    }
}
