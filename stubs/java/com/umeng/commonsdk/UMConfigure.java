package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the Umeng common SDK's UMConfigure (the analytics service is not reachable here):
 * keeps the application context and the settings it is given.
 */
public class UMConfigure {
    private static Context context;
    private static int deviceType;

    public static void init(Context ctx, int type, String pushSecret) {
        context = ctx.getApplicationContext();
        deviceType = type;
    }
}
