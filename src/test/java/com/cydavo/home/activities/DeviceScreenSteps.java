/*
 * Shared setup and steps for the device screen tests. Before each test, ShadowService is cleared,
 * earlier home screens are detached, and CloudServer restarts with one account; after each test,
 * CloudServer stops. home signs in through the guide, the login choice and the login screen, and
 * next builds each screen the app starts. cell and isOff read the home grid, and desired reads
 * what the app asked for in a thing shadow.
 */
package com.cydavo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.ShadowService;
import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.standin.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Steps shared by the device screen tests: a user with devices on the stand-ins, signed in at home. */
public abstract class DeviceScreenSteps {
    static final String EMAIL = "lamp@example.com";

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts, so no shadow values from an earlier test remain.
        ShadowService.reset();
        // Must run before this test's home exists, since it clears every DeviceManager listener.
        AppRun.dropEarlierHomes();
        CloudServer.start();
        CloudServer.addAccount(EMAIL, "secret1");
    }

    @After
    public void stopServer() {
        CloudServer.stop();
    }

    /** Starts the app as a new user, logs in and waits until home shows the cell named cellName. */
    static HomeActivity home(String cellName) throws Exception {
        Activity guide = AppRun.launch().get(1);
        for (int page = 0; page < 3; page++) {
            guide.findViewById(R.id.btn_guide_next).performClick();
        }
        // Each step waits up to 60 s for the app to open the next screen.
        next(LoginOrRegisterActivity.class).findViewById(R.id.btn_tologin).performClick();
        Activity login = next(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_account)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        HomeActivity home = next(HomeActivity.class);
        // Waits until the named cell has loaded its state, not just until it appears.
        AppRun.waitFor(() -> isOff(home, cellName));
        return home;
    }

    /** Whether home shows that cell with its answered state: off. */
    static boolean isOff(HomeActivity home, String name) {
        View cell = cell(home, name);
        // The loading spinner must be hidden, so a cell still waiting for its state is not taken
        // as off.
        return cell != null && cell.findViewById(R.id.pb_product_status_loading).getVisibility() != View.VISIBLE
                && home.getString(R.string.off).equals(((TextView) cell.findViewById(R.id.tv_product_info)).getText().toString());
    }

    /** The home grid cell showing that name, or null. */
    static View cell(HomeActivity home, String name) {
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.rv_home);
        // Only cells laid out as RecyclerView children are searched; a cell scrolled out of view
        // is not found.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.tv_product_name);
            if (name.equals(text.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** Long-presses the home cell, as a user opens the touch screen. */
    static DeviceTouchActivity touch(HomeActivity home, String cellName) throws Exception {
        // Fails with a NullPointerException if the cell is missing, and with an assertion if its
        // long click is not handled.
        assertTrue(cell(home, cellName).performLongClick());
        return next(DeviceTouchActivity.class);
    }

    static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = AppRun.follow(Duration.ofSeconds(60));
        assertNotNull("no screen opened", intent);
        // Same as AppRun.open, but with JUnit assertions.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }


    /** The value the app asked for in the thing's shadow, or null. */
    static String desired(String thing, String service, String key) {
        JSONObject shadow = ShadowService.getShadow(thing);
        JSONObject values = shadow == null ? null : shadow.optJSONObject("desired");
        values = values == null ? null : values.optJSONObject(service);
        // optString turns numbers and booleans into text, so a desired 58 reads as "58" and true
        // as "true". A missing shadow, desired block, service or key each give null.
        return values == null ? null : values.optString(key, null);
    }

    /** A finger put down and lifted at (x, y) of the view. */
    static void press(View view, float x, float y) {
        // Down at time 0 and up 10 ms later at the same point, so the gesture is a tap rather than
        // a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the touch posted, such as listener calls and redraws.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
