/*
 * Stateless helpers that check user and Wi-Fi input, join a network the system already has saved,
 * and wrap ContextCompat lookups. Each call reads what it needs from its arguments and shares
 * nothing with the others.
 */
package com.cydavo.home.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks of e-mail and Wi-Fi names, joining a saved Wi-Fi network, and small resource helpers.
 */
public class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isValidEmail(String email) {
        // The empty check comes first, so null or "" returns false without reaching the pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * True when the whole text matches the regular expression; a null text never matches.
     */
    public static boolean matches(String text, String regex) {
        // Pattern.matches compiles the expression on each call and requires the whole text to
        // match: "abc" matches "a.*" but "xabc" does not. A malformed regex throws.
        return text != null && Pattern.matches(regex, text);
    }

    /**
     * An SSID that names no network: empty, "<unknown ssid>" or "0x".
     */
    public static boolean isInvalidSsid(String ssid) {
        return TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "0x".equals(ssid);
    }

    /**
     * Joins the saved network whose SSID (with its quotes) is quotedSsid; false when none is saved.
     */
    public static boolean connectNetwork(String quotedSsid, WifiManager wifiManager) {
        // A null list, a null quotedSsid or no match all return false; only the first matching
        // entry is tried.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return false;
        }
        for (WifiConfiguration config : configs) {
            if (quotedSsid != null && quotedSsid.equals(config.SSID)) {
                // Passing true asks the system to connect to this network now; the result is
                // enableNetwork's own success flag.
                return wifiManager.enableNetwork(config.networkId, true);
            }
        }
        return false;
    }

    /**
     * The app's version name, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Puts the check mark drawable at the start of the text.
     */
    public static void setCheckedDrawable(Context context, TextView textView, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        // The drawable goes in the left slot at its own size, and the other three slots are
        // cleared.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }
}
