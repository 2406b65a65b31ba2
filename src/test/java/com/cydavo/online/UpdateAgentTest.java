/*
 * Drives UpdateAgent.checkUpdate against a local CloudServer started for each test and waits for
 * its listener; also checks AppUtils' mapping between language codes and indices.
 */
package com.cydavo.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cydavo.home.util.AppUtils;
import com.cydavo.online.entity.UpdateVersionEntityRes;
import com.cydavo.standin.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** UpdateAgent's result codes, and the language index and code mapping. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAgentTest {
    private Activity activity;
    /**
     * Written by the listener; check resets code to 0, meaning no answer yet, but res keeps the
     * previous answer.
     */
    private int code;
    private UpdateVersionEntityRes res;

    @Before
    public void setUp() throws Exception {
        CloudServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        CloudServer.stop();
    }

    private int check(String lang) throws Exception {
        code = 0;
        UpdateAgent.checkUpdate(activity, lang, new UpdateResultListener() {
            @Override
            public void onResult(int resultCode, UpdateVersionEntityRes versionRes) {
                code = resultCode;
                res = versionRes;
            }
        });
        // Up to 300 rounds, each advancing the main looper 100 ms and sleeping 10 ms of real time;
        // returns 0 if no answer came.
        for (int i = 0; code == 0 && i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return code;
    }

    @Test
    public void resultCodes() throws Exception {
        // No published version gives 1000 with no entity; 1001 carries the offered version 2; once
        // ignored, version 2 gives 1002; forced version 3 gives 1003 even when ignored; with the
        // server stopped the result is 1000 again.
        assertEquals(1000, check("en"));
        assertNull(res);
        assertEquals(1000, check(""));

        CloudServer.putAppVersion(2, "2.0.0", false);
        assertEquals(1001, check("en"));
        assertEquals(2, res.getCode());
        UpdateAgent.ignoreVersion(activity, 2);
        assertEquals(1002, check("en"));

        CloudServer.putAppVersion(3, "3.0.0", true);
        UpdateAgent.ignoreVersion(activity, 3);
        assertEquals(1003, check("en"));

        CloudServer.stop();
        assertEquals(1000, check("en"));
    }

    @Test
    public void languageIndexAndCode() {
        assertEquals(2, AppUtils.getLanguageIndex("zh"));
        assertEquals(1, AppUtils.getLanguageIndex("en"));
        assertEquals("en", AppUtils.getLanguage(activity, 1));
        assertEquals("zh", AppUtils.getLanguage(activity, 2));
        assertEquals(AppUtils.getSystemLanguage(activity), AppUtils.getLanguage(activity, 0));
    }
}
