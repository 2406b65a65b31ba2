/*
 * A single shared instance keeps the application context from init; start turns on uncaught
 * exception capture only once init has run.
 */
package com.cydavo.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Holds the application context for the analytics agent; start turns on its crash reports.
 */
public class UmengHelper {
    private static final UmengHelper INSTANCE = new UmengHelper();
    private Context context;

    public static UmengHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is stored, whatever context is passed.
        this.context = context.getApplicationContext();
    }

    public void start() {
        if (context != null) {
            MobclickAgent.setCatchUncaughtExceptions(true);
        }
    }
}
