/*
 * Checks that the application's startup fetches remote parameters from the local CloudServer and
 * stores them. A later start with the server gone must still reach the guide screen and keep the
 * stored value.
 */
package com.cydavo.online;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.cydavo.home.AppRun;
import com.cydavo.home.activities.GuideActivity;
import com.cydavo.standin.CloudServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        CloudServer.start();
        // Set before the test runs, so the application created for it finds store_url when it
        // fetches.
        CloudServer.putParameter("store_url", "https://www.smarthome.example/store");
    }

    @AfterClass
    public static void stopServer() {
        CloudServer.stop();
    }

    @Test
    public void appStartStoresTheRemoteConfigAndLaterStartsCarryOnWithoutTheServer() throws Exception {
        // HomeApplication.onCreate has asked the server for its parameters.
        Application app = RuntimeEnvironment.getApplication();
        String value = null;
        // Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round so an
        // answer delivered there gets stored; it stops at the first non-null value.
        for (int i = 0; i < 100 && value == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = ConfigManager.getInstance().getConfig(app, "store_url", null);
        }
        assertEquals("https://www.smarthome.example/store", value);
        // A key the server never sent gives the supplied default.
        assertEquals("fallback", ConfigManager.getInstance().getConfig(app, "missing", "fallback"));

        // The server is gone: the next start's fetch fails, the app goes on, and the stored map stays.
        CloudServer.stop();
        app.onCreate();
        List<Activity> screens = AppRun.launch();
        assertEquals(GuideActivity.class, screens.get(screens.size() - 1).getClass());
        assertEquals(value, ConfigManager.getInstance().getConfig(app, "store_url", null));
    }
}
