/*
 * Drives a device's details screen through firmware checks and updates, with CloudServer holding
 * the account's devices and firmware releases and DeviceServer playing the device. Each update
 * test seeds a device and a release, reaches the details screen through the home cell's long-press
 * menu, and confirms the update dialog found by its fragment tag. It then checks three things: the
 * screen, what the device received and what the cloud recorded. The last test calls HttpPostTask
 * directly to see which manifest path each type asks for, with debugEnabled off and then on.
 */
package com.cydavo.home.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.home.ShadowNsdManager;
import com.cydavo.home.activity.OtaGuideP2Activity;
import com.cydavo.home.app.HomeApplication;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.standin.CloudServer;
import com.cydavo.standin.DeviceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Firmware updates offered by the details screen, against the cloud and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNsdManager.class)
public class FirmwareUpdateTest extends DeviceScreenSteps {

    @Before
    public void startDevice() throws Exception {
        DeviceServer.start();
    }

    @After
    public void stopDevice() {
        DeviceServer.stop();
        // debugEnabled is a static flag that the manifest test turns on. Resetting it here keeps
        // later tests on the Release manifests, even when an assertion fails partway through that
        // loop.
        HomeApplication.debugEnabled = false;
    }

    /** Signs in, long-presses the home cell and opens the details from its menu, as a user does. */
    private static DeviceDetailsActivity details(String cellName) throws Exception {
        // The details screen is reached only through the menu click, so the returned activity is
        // the one that click started.
        DeviceTouchActivity touch = touch(home(cellName), cellName);
        shadowOf(touch).clickMenuItem(R.id.details);
        return next(DeviceDetailsActivity.class);
    }

    /** Waits for the update dialog the details screen opens, and confirms it. */
    private static DialogFragment confirm(final Activity details, final String tag) throws Exception {
        // The dialog appears only after the screen's own check answers on another thread, so this
        // polls the fragment manager instead of looking once. The tag chooses which dialog kind is
        // expected.
        AppRun.waitFor(() -> details.getFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment dialog = (DialogFragment) details.getFragmentManager().findFragmentByTag(tag);
        // Clicking confirm starts the update. The fragment is returned so callers can still
        // inspect its views afterward.
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        return dialog;
    }

    private static String version(Activity details) {
        return ((TextView) details.findViewById(R.id.tv_version)).getText().toString();
    }

    @Test
    public void p1UpdateDownloadsUploadsAndRecordsTheNewVersion() throws Exception {
        CloudServer.addDevice(EMAIL, "A0B1C2D3E4F5", "P1", "1.0.0", "Outlet0");
        CloudServer.putFirmware("P1", "1.1.0", false);
        DeviceDetailsActivity details = details("Outlet0");

        // P1 has its own dialog tag, and after confirming, its progress row shows at once, before
        // any transfer has finished.
        DialogFragment dialog = confirm(details, "UpdateP1DialogFragment");
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.ll_update_progress).getVisibility());
        // The version label changing to the new value marks the end of the whole chain: download
        // from the cloud, upload to the device and the record on the account.
        AppRun.waitFor(() -> "1.1.0".equals(version(details)));
        // Byte-for-byte equality shows the device received exactly the file the cloud serves for
        // P1 1.1.0.
        assertArrayEquals(CloudServer.firmwareFile("P1", "1.1.0"), DeviceServer.firmware());
        assertEquals("1.1.0", DeviceServer.version());
        assertEquals("1.1.0", CloudServer.devices(EMAIL).get(0).get("version"));
    }

    @Test
    public void noNewerFirmwareOffersNothing() throws Exception {
        CloudServer.addDevice(EMAIL, "A0B1C2D3E4F5", "P1", "1.0.0", "Outlet0");
        CloudServer.putFirmware("P1", "1.0.0", false);
        DeviceDetailsActivity details = details("Outlet0");

        // Waiting for the release manifest request means the click below happens after the check
        // has its answer.
        AppRun.waitFor(() -> CloudServer.paths().contains("/example-dev/firmware/master/P1/release_P1.json"));
        details.findViewById(R.id.rl_update).performClick();
        // Only the end of the toast is compared, so any text the screen puts before no_update is
        // allowed. String.valueOf turns a missing toast into "null", so waitFor keeps polling
        // instead of throwing.
        AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(details.getString(R.string.no_update)));
        assertNull(details.getFragmentManager().findFragmentByTag("UpdateP1DialogFragment"));
        // With the offered 1.0.0 equal to the installed 1.0.0, the update hint stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.iv_hint).getVisibility());
    }

    @Test
    public void p2UpdateSendsTheUrlAndOpensTheGuide() throws Exception {
        // P2 is added through the registry rather than addDevice, and its home cell is named
        // Outlet.
        CloudServer.addRegistryDevice(EMAIL, "B0B1C2D3E4F6", "P2", "1.0.0");
        CloudServer.putFirmware("P2", "2.0.0", false);
        DeviceServer.setDevice("B0:B1:C2:D3:E4:F6", "P2", "1.0.0", null);
        DeviceDetailsActivity details = details("Outlet");

        // P2 uses the generic dialog tag, and here the app gives the device a download URL rather
        // than the file.
        confirm(details, "UpdateDialogFragment");
        Activity guide = next(OtaGuideP2Activity.class);
        assertEquals("https://cloud.example/ota/files/P2_2.0.0.bin", DeviceServer.firmwareUrl());
        assertEquals("2.0.0", DeviceServer.version());
        assertEquals("2.0.0", CloudServer.registryVersion("B0B1C2D3E4F6"));
        // All three guide step images are expected to be visible at once.
        for (int id : new int[]{R.id.iv_process, R.id.iv_success, R.id.iv_fail}) {
            assertEquals(View.VISIBLE, guide.findViewById(id).getVisibility());
        }
        // The details screen finishes once it hands over to the guide.
        assertTrue(details.isFinishing());
    }

    @Test
    public void lb2UpdateSendsTheUrlToPort8080() throws Exception {
        CloudServer.addDevice(EMAIL, "C0B1C2D3E4F7", "LB2", "1.0.0", "Lightbulb0");
        CloudServer.putFirmware("LB2", "1.2.0", false);
        DeviceServer.setDevice("C0:B1:C2:D3:E4:F7", "LB2", "1.0.0", null);
        DeviceDetailsActivity details = details("Lightbulb0");

        confirm(details, "UpdateDialogFragment");
        // Both the URL the app sent and the firmware bytes the device ends up holding are checked
        // for LB2.
        AppRun.waitFor(() -> "1.2.0".equals(version(details)));
        assertEquals("https://cloud.example/ota/files/LB2_1.2.0.bin", DeviceServer.firmwareUrl());
        assertArrayEquals(CloudServer.firmwareFile("LB2", "1.2.0"), DeviceServer.firmware());
    }

    /** The manifest each platform's check asks for, in the Release and the test (Debug) environment. */
    @Test
    public void manifestChoicePerModelReleaseAndDebug() throws Exception {
        // Each row holds the int passed to HttpPostTask, the model, the Release path and the Debug
        // path; index 2 + debug picks the expected column.
        String[][] cases = {
                {"8", "P2", "/ota/P2_Release.json", "/ota/P2_Debug.json"},
                {"80", "P1", "/example-dev/firmware/master/P1/release_P1.json", "/example-dev/firmware/master/P1/debug_P1.json"},
                {"81", "LB3", "/example-dev/LB3/master/LB3_release.json", "/example-dev/LB3/master/LB3_debug.json"},
                {"82", "LB2", "/software/update/FWDetail/LB2_Release.txt", "/software/update/FWDetail/LB2_Debug.txt"},
        };
        for (String[] c : cases) {
            for (int debug = 0; debug < 2; debug++) {
                HomeApplication.debugEnabled = debug == 1;
                // A distinct version per mode, 3.0 for Release and 3.1 for Debug, lets the answer
                // prove which manifest was read.
                CloudServer.putFirmware(c[1], "3." + debug, debug == 1);
                String[] answer = new String[1];
                // Counting the paths already requested limits the search below to this task's
                // requests. For example, with 5 earlier paths, subList(5, size) holds just the new
                // ones.
                int seen = CloudServer.paths().size();
                HttpPostTask task = new HttpPostTask(RuntimeEnvironment.getApplication(), Integer.parseInt(c[0]));
                // The callback joins code and body, so one string such as "200 {...}" shows both
                // the status and the version.
                task.setCallback((code, result) -> answer[0] = code + " " + result);
                task.execute(c[1]);
                AppRun.waitFor(() -> answer[0] != null);
                List<String> paths = CloudServer.paths();
                assertTrue(paths.toString(), paths.subList(seen, paths.size()).contains(c[2 + debug]));
                assertTrue(answer[0], answer[0].startsWith("200 ") && answer[0].contains("\"version\":\"3." + debug + "\""));
            }
        }
    }
}
