/*
 * Builds the headers that cloud calls send, signs the user out by clearing AccountManager and
 * returning to the login screen, and tells whether GPS is on for the Wi-Fi scan.
 */
package com.cydavo.home.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.text.TextUtils;

import com.cydavo.home.activities.LoginOrRegisterActivity;
import com.cydavo.home.app.HomeApplication;
import com.cydavo.home.config.AccountManager;
import com.cydavo.ttcom.view.activity.ActivityStack;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers of the cloud calls, sign-out, and the location check of the Wi-Fi scan.
 */
public class SessionUtils {

    private SessionUtils() {
    }

    /**
     * JSON content, and the session under "session" when there is one.
     */
    public static Map<String, String> buildRequestHeaders(String session) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        // Both null and "" leave the session header out, so a signed-out call sends only the
        // content type.
        if (!TextUtils.isEmpty(session)) {
            headers.put("session", session);
        }
        return headers;
    }

    /**
     * Forgets the account and its tokens, closes the screens above keep (all of them when keep is
     * null or not open) and opens LoginOrRegisterActivity.
     */
    public static void logout(Class keep) {
        AccountManager.getInstance().setAccount(null);
        AccountManager.getInstance().setAccessToken(null);
        AccountManager.getInstance().setLoginType(0);
        ActivityStack.getInstance().finishActivitiesAbove(keep);
        Context context = HomeApplication.getInstance();
        // The context comes from HomeApplication, not from a screen. Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside one.
        context.startActivity(new Intent(context, LoginOrRegisterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
