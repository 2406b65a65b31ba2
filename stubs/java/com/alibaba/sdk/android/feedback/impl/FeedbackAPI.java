/*
 * Keeps the feedback state in static fields that FeedbackActivity reads and changes.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Alibaba feedback SDK (not served; its service is not reachable here). Keeps the
 * app key and contact in memory, holds the service's replies, counts the unread ones, and opens
 * its own feedback page (FeedbackActivity), which marks them read.
 */
public class FeedbackAPI {
    static String appKey;
    static String contact = "";
    static final List<String> messages = new ArrayList<>();
    static final List<String> replies = new ArrayList<>();
    static int unreadCount;

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static void setDefaultUserContactInfo(String contactInfo) {
        contact = contactInfo;
    }

    /**
     * setUserNick and setAppExtInfo ignore their argument in this stub, whereas the Alibaba SDK
     * attaches them to the user's feedback.
     */
    public static void setUserNick(String nick) {
    }

    public static void setAppExtInfo(String info) {
    }

    public static void openFeedbackActivity(Context context) {
        if (appKey == null) {
            throw new IllegalStateException("feedback is not initialised");
        }
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void getFeedbackUnreadCount(Context context, String userId, IWxCallback callback) {
        if (appKey == null) {
            callback.onError(-1, "feedback is not initialised");
            return;
        }
        callback.onSuccess(unreadCount);
    }

    /**
     * The feedback service answers the user: the reply is kept and counted as unread.
     */
    public static void receiveReply(String reply) {
        replies.add(reply);
        unreadCount++;
    }

    public static String getContact() {
        return contact;
    }
}
