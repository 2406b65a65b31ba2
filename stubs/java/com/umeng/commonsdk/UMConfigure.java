package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK's UMConfigure (the analytics service is not reachable here):
 * the app reads nothing back, so it does nothing.
 */
public class UMConfigure {

    public static void init(Context ctx, int type, String pushSecret) {
    }
}
