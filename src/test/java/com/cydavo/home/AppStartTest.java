/*
 * Checks the start path on one install. A first launch shows the splash and then the guide, and
 * three taps on next open the login choice and finish the guide. A second launch in the same test
 * goes from the splash straight to the login choice, so the guide's completion must persist
 * between launches.
 */
package com.cydavo.home;

import android.app.Activity;

import com.cydavo.home.activities.GuideActivity;
import com.cydavo.home.activities.LoginOrRegisterActivity;
import com.cydavo.home.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchShowsGuideThenLoginChoiceAndSecondLaunchGoesToLoginChoice() throws Exception {
        List<Activity> first = AppRun.launch();
        assertEquals(SplashActivity.class, first.get(0).getClass());
        Activity guide = first.get(1);
        assertEquals(GuideActivity.class, guide.getClass());
        for (int page = 0; page < 3; page++) {
            guide.findViewById(R.id.btn_guide_next).performClick();
        }
        assertEquals(LoginOrRegisterActivity.class.getName(),
                AppRun.follow(Duration.ZERO).getComponent().getClassName());
        assertTrue(guide.isFinishing());

        List<Activity> second = AppRun.launch();
        // Exactly two screens means the login choice opened nothing further within launch's wait.
        assertEquals(2, second.size());
        assertEquals(LoginOrRegisterActivity.class, second.get(1).getClass());
    }
}
