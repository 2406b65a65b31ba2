/*
 * Static helpers for the app language, a launcher shortcut, the cache folder and the average
 * colour of an image. The language methods work as a set: getLanguage turns a dialog index into a
 * code, setLanguageCode applies that code to resources, and getLanguageIndex maps a code back.
 */
package com.cydavo.home.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cydavo.home.R;
import com.cydavo.home.activities.SplashActivity;

import java.io.File;
import java.util.Locale;

/**
 * App language, the launcher shortcut, the cache folder and the colour of a palette photo.
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * The language index of a code: 2 for Chinese, 1 (English) for any other.
     */
    public static int getLanguageIndex(String languageCode) {
        // Matches exactly: "zh" gives 2, while "en", "zh-CN" or null all give 1. The result is
        // never 0.
        return "zh".equals(languageCode) ? 2 : 1;
    }

    /**
     * The language code of an index; 0 (automatic) gives the system language.
     */
    public static String getLanguage(Context context, int languageIndex) {
        // 0 and any index other than 1 or 2, such as 5, fall through to the system language.
        switch (languageIndex) {
            case 1:
                return "en";
            case 2:
                return "zh";
            default:
                return getSystemLanguage(context);
        }
    }

    public static String getSystemLanguage(Context context) {
        // Reads the system-wide Resources rather than the app's, so an override made by
        // setLanguageCode does not change this answer.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    /**
     * Shows the app in the language of the code, in the given context and in the application.
     */
    @SuppressWarnings("deprecation")
    public static void setLanguageCode(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        // The given context and the application each hold their own Resources, so both are
        // updated; otherwise text loaded through the other one would keep the old language.
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            Resources resources = c.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Asks the launcher to place a shortcut that opens SplashActivity.
     */
    public static void addShortcut(Context context) {
        Intent launch = new Intent(context, SplashActivity.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launch intent uses ACTION_MAIN with the launcher category, like the app icon. The
        // "duplicate" extra set to false asks the launcher not to add a second copy.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_connection))
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
                .putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }

    /**
     * The folder downloads are written to: the external cache when there is one, else the cache.
     */
    public static String getCacheDirPath(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The HSV of the photo scaled down to one pixel, or null when the image can't be decoded.
     */
    public static float[] getPaletteHsv(Context context, int photoRes) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), photoRes);
        if (bitmap == null) {
            return null;
        }
        // Scaling to one pixel with filtering blends the image into roughly one average colour.
        // For example, an all-red image gives hsv {0, 1, 1}, with hue in degrees and the other two
        // values between 0 and 1.
        int color = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }
}
