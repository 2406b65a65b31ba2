package com.cydavo.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command: `mvn -o -q test -Dtest=AppRun`. Robolectric is the host. It creates
 * HomeApplication from the manifest, launches the launcher activity as a phone's home screen does,
 * runs the main looper and its timers, follows every activity the app starts, and prints each
 * screen reached with the texts it shows. -Dapp.launches=2 launches the same install again.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        int launches = Integer.getInteger("app.launches", 1);
        for (int i = 1; i <= launches; i++) {
            System.out.println("== launch " + i);
            for (Activity screen : launch()) {
                System.out.println(describe(screen));
            }
        }
    }

    /**
     * Starts the launcher activity and each activity started after it, running the looper for up
     * to 5 s of timers per screen. Returns the screens in the order reached.
     */
    public static List<Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        while (next != null && screens.size() < 20) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            screens.add(activity);
            next = follow(Duration.ofSeconds(5));
        }
        return screens;
    }

    /**
     * Runs the main looper until an activity is started or the time is up; returns its intent.
     */
    public static Intent follow(Duration limit) {
        Application app = RuntimeEnvironment.getApplication();
        for (long ms = 0; ms <= limit.toMillis(); ms += 100) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        String toast = ShadowToast.getTextOfLatestToast();
        return activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + ": "
                + String.join(" | ", texts) + (toast == null ? "" : "  [toast: " + toast + "]");
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(tv.getText().length() > 0 ? text.toString() : "[" + text + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
