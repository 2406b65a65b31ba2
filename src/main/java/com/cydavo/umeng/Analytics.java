/*
 * Static pass-throughs to MobclickAgent for the scenario type, single events and a page's resume
 * and pause, each given the caller's context.
 */
package com.cydavo.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计: events and page sessions through the analytics agent.
 */
public class Analytics {

    public static void setScenarioType(Context context, MobclickAgent.EScenarioType type) {
        MobclickAgent.setScenarioType(context, type);
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
