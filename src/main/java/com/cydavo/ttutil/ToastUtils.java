/*
 * Keeps the application context from init and shows short toasts with it; before init every show
 * call does nothing.
 */
package com.cydavo.ttutil;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts over the application context set by init.
 */
public class ToastUtils {
    private static Context context;

    public static void init(Context ctx) {
        // Taking the application context keeps the static field from holding on to an activity.
        context = ctx.getApplicationContext();
    }

    public static void show(int resId) {
        if (context != null) {
            show(context.getString(resId));
        }
    }

    public static void show(String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
