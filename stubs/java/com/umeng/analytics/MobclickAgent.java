package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics agent (the analytics service is not reachable here): the app
 * reads nothing back from it, so events, page sessions and the signed-in profile go nowhere.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }

    /**
     * Installs no crash handler, unlike Umeng, which reports uncaught exceptions when enabled.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
    }
}
