/*
 * Runs each message on the given looper's thread and hands it to the callback. sendObjectMessage
 * takes a Message from the shared pool, sets what and obj, and queues it.
 */
package com.cydavo.home.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler that hands its messages to a callback.
 */
public class UiHandler extends Handler {

    public UiHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

    public void sendObjectMessage(int what, Object obj) {
        sendMessage(obtainMessage(what, obj));
    }
}
