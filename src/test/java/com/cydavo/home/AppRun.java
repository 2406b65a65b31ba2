/*
 * Drives the app inside Robolectric the way a user would, and reports what each screen shows.
 * launch builds each started activity in turn and uses follow to catch the next one the app
 * starts. open, type and click let tests step through forms, and loginChoice, logIn and signIn
 * chain those steps from a fresh launch to the home screen. describe and collect walk a screen's
 * view tree for its visible texts. All helpers share Robolectric's one application and main
 * looper, so they must run on the test thread in the order a user would act.
 */
package com.cydavo.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavo.home.activities.HomeActivity;
import com.cydavo.home.activities.LoginActivity;
import com.cydavo.home.activities.LoginOrRegisterActivity;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.standin.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command: `mvn -o -q test -Dtest=AppRun`. Robolectric is the host. It creates
 * HomeApplication from the manifest, launches the launcher activity as a phone's home screen does,
 * runs the main looper and its timers, follows every activity the app starts, and prints each
 * screen reached with the texts it shows. -Dapp.launches=2 launches the same install again.
 * Its steps are also the tests' way through the app as a user goes (loginChoice, logIn, signIn).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 1 when app.launches is unset. With 2, the second pass starts
        // again on the same application, so anything the first pass stored is still there.
        int launches = Integer.getInteger("app.launches", 1);
        for (int i = 1; i <= launches; i++) {
            System.out.println("== launch " + i);
            for (Activity screen : launch()) {
                System.out.println(describe(screen));
            }
            // Printed after each launch so that changes to these preferences between launches show
            // up; mode 0 is Context.MODE_PRIVATE.
            System.out.println("Stored remote config: " + RuntimeEnvironment.getApplication()
                    .getSharedPreferences("CYDAVO_CONFIG", 0).getAll());
        }
    }

    /**
     * Starts the launcher activity and each activity started after it, running the looper for up
     * to 5 s of timers per screen. Returns the screens in the order reached.
     */
    public static List<Activity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the run starts where a home screen would
        // start it.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        // Stops when a screen opens nothing within the wait, or after 20 screens so that a cycle
        // of screens cannot run forever. A screen that waits for input, such as the guide, ends
        // the list.
        while (next != null && screens.size() < 20) {
            // setup() takes the activity through create, start, postCreate, resume and visible
            // before the looper runs, so the work it posts is run by the follow that comes next.
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            screens.add(activity);
            next = follow(Duration.ofSeconds(5));
        }
        return screens;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Expects an explicit intent that names its component; an unknown class name becomes
            // an IllegalStateException.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until an activity is started or the time is up; returns its intent.
     * Each 100 ms of looper time also waits 10 ms, for answers that come in on other threads.
     */
    public static Intent follow(Duration limit) {
        Application app = RuntimeEnvironment.getApplication();
        // Checks before each step, so a 5 s limit gives 51 checks and up to 5.1 s of looper time.
        // With Duration.ZERO only an activity already started is found; otherwise it returns null
        // after one 100 ms step.
        for (long ms = 0; ms <= limit.toMillis(); ms += 100) {
            // Takes the intent off Robolectric's queue of started activities, so each started
            // activity is returned once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if nothing had opened.
                return null;
            }
        }
        return null;
    }

    /**
     * Follows the app to the next screen it opens, which must be of the expected class, and
     * starts that screen.
     */
    public static <T extends Activity> T open(Class<T> expected) {
        Intent intent = follow(Duration.ofSeconds(60));
        // Compares full class names. A screen of another class, or none within 60 s, fails the
        // test with the intent (or null) in the message.
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to open, got " + intent);
        }
        // Built from the app's own intent, so the screen receives the extras its caller put in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // Goes through the view's click listener as a tap would, but does not run the looper;
        // callers use follow, open or waitFor to see the effect.
        activity.findViewById(id).performClick();
    }

    /**
     * The login choice as a new user reaches it: the first launch, then through the guide.
     */
    public static LoginOrRegisterActivity loginChoice() {
        // Index 1 is the guide only on the first launch of a fresh install in this test; after the
        // guide is done, another screen would be at that index.
        Activity guide = launch().get(1);
        for (int page = 0; page < 3; page++) {
            // Three taps on next end the guide, which then starts the login choice.
            click(guide, R.id.btn_guide_next);
        }
        return open(LoginOrRegisterActivity.class);
    }

    /**
     * Types the email and password on the login screen and taps log in; returns the home screen.
     */
    public static HomeActivity logIn(Activity login, String email, String password) {
        type(login, R.id.et_account, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        return open(HomeActivity.class);
    }

    /**
     * A new user signed in: starts the cloud stand-in, adds the account there, and logs in from
     * the login choice through the app's screens. Returns the home screen.
     */
    public static HomeActivity signIn(String email, String password) throws IOException {
        // The server and the account must exist before the app launches and logs in.
        CloudServer.start();
        CloudServer.addAccount(email, password);
        click(loginChoice(), R.id.btn_tologin);
        return logIn(open(LoginActivity.class), email, password);
    }

    /**
     * Robolectric destroys no activity and keeps the app's singletons: the homes of earlier tests must not answer
     * this test's device changes, and their devices must not stand in for this user's before the list comes.
     */
    public static void dropEarlierHomes() throws Exception {
        // Fails with NoSuchFieldException if DeviceManager has no field of that name.
        Field listeners = DeviceManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(DeviceManager.getInstance())).clear();
        DeviceManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper and its timers while answers come in on other threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            // Checked once before any looper time passes, so a condition that is already true
            // returns at once.
            boolean met = condition.call();
            // At most 1000 rounds of 50 ms: 50 s of looper time and at least 10 s of real sleep.
            for (int i = 0; i < 1000 && !met; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
                met = condition.call();
            }
            // The timeout is an AssertionError, not an Exception, so it escapes the catch
            // unchanged. Exceptions thrown by the condition or by the sleep are wrapped in an
            // AssertionError.
            assertTrue("timed out", met);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // This is the latest toast of the whole test run, which an earlier screen may have shown.
        String toast = ShadowToast.getTextOfLatestToast();
        return activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : "") + ": "
                + String.join(" | ", texts) + (toast == null ? "" : "  [toast: " + toast + "]");
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only text views with some part inside the window's visible area count.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            TextView tv = (TextView) view;
            // Falls back to the hint when the text is empty. An empty field with the hint Email is
            // listed as [Email], so hints can be told apart from typed text.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                texts.add(tv.getText().length() > 0 ? text.toString() : "[" + text + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are read depth first in child index order, so texts come out in view tree
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
