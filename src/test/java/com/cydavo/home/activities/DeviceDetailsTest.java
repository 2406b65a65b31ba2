/*
 * Tests the device details screens through the UI. Each test adds devices on CloudServer, signs in
 * through DeviceScreenSteps.home, opens a device's touch screen and picks its details menu item.
 * It then works the switches, sliders, name field and remove button. Results are read back from
 * CloudServer's records and from the desired values the app wrote into ShadowService's thing
 * shadows, using AppRun.waitFor because answers arrive on other threads. Devices are added before
 * home is called, since home waits for a named cell from that list.
 */
package com.cydavo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.ShadowService;
import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.standin.CloudServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsTest extends DeviceScreenSteps {

    private static <T extends Activity> T details(HomeActivity home, String cell, Class<T> screen) throws Exception {
        // The details screen is reached through the touch screen's menu, not from home directly;
        // next fails unless the expected class opens.
        shadowOf(touch(home, cell)).clickMenuItem(R.id.details);
        return next(screen);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Drags the bar to that fraction of its width and lets go. */
    private static void slide(Activity screen, int id, float fraction) {
        View bar = screen.findViewById(id);
        // Maps 0 to 10 px left of the bar and 1 to 10 px past its right end, so the extremes land
        // beyond the track. On a 200 px bar, 0.5 gives 0.5 × 220 − 10 = 100, the middle.
        press(bar, fraction * (bar.getWidth() + 20) - 10, bar.getHeight() / 2f);
    }

    private static void switchOn(DeviceDetailsActivity light, String thing, String service, String on) throws Exception {
        light.findViewById(R.id.rl_power_state).performClick();
        // on is the value this kind of device uses for power on, which differs between device
        // kinds.
        AppRun.waitFor(() -> on.equals(desired(thing, service, "powerState")));
        // The slides that follow need the brightness bar enabled, so the test waits for that after
        // power on.
        AppRun.waitFor(light.findViewById(R.id.sb_brightness)::isEnabled);
    }

    @Test
    public void lightDetailsShowTheDeviceSwitchItAndPublishLevels() throws Exception {
        CloudServer.addDevice(EMAIL, "lamp1", "LB1", "1.0.0", "Lightbulb0");
        // Reported before the app loads the device, so the details screen starts from these
        // levels; key "0" is the service the later checks read.
        ShadowService.report("thing-lamp1", new JSONObject("{\"0\":{\"brightnessLevel\":58,\"hueLevel\":200,\"satuationLevel\":40}}"));
        DeviceDetailsActivity light = details(home("Lightbulb0"), "Lightbulb0", DeviceDetailsActivity.class);
        // The model, the SN-prefixed serial and the version must match what addDevice was given.
        assertEquals("LB1 SNlamp1 1.0.0 stand-in", text(light, R.id.tv_model) + " " + text(light, R.id.tv_serial_number)
                + " " + text(light, R.id.tv_version) + " " + text(light, R.id.tv_manufacturer));

        switchOn(light, "thing-lamp1", "0", "1");
        // Once the light is on, the reported levels show as percent, degrees and percent.
        assertEquals("58% 200° 40%", text(light, R.id.tv_brightness_val) + " " + text(light, R.id.tv_hue_val)
                + " " + text(light, R.id.tv_saturation_val));
        slide(light, R.id.sb_brightness, 0.5f);
        // Read from the bar after the slide, so the check does not depend on the bar's maximum.
        String level = String.valueOf(((SeekBar) light.findViewById(R.id.sb_brightness)).getProgress());
        AppRun.waitFor(() -> level.equals(desired("thing-lamp1", "0", "brightnessLevel")));
        // Sliding to 1 puts the finger past the right end; hue must then read 360, and saturation
        // 100 below.
        slide(light, R.id.sb_hue, 1);
        AppRun.waitFor(() -> "360".equals(desired("thing-lamp1", "0", "hueLevel")));
        slide(light, R.id.sb_saturation, 1);
        AppRun.waitFor(() -> "100".equals(desired("thing-lamp1", "0", "satuationLevel")));
        // Changing the levels must leave the power state on.
        assertEquals("1", desired("thing-lamp1", "0", "powerState"));
    }

    @Test
    public void brightnessZeroAlsoTurnsThePowerOffOnBothClients() throws Exception {
        CloudServer.addDevice(EMAIL, "lamp1", "LB1", "1.0.0", "Lightbulb0");
        CloudServer.addRegistryDevice(EMAIL, "plug2", "P2", "1.0.0");
        HomeActivity home = home("Lightbulb0");
        // home only waited for Lightbulb0, so the registry device's cell must also have its state
        // before it is used.
        AppRun.waitFor(() -> isOff(home, "Light"));
        // Columns: home cell name, thing name, service key, power on value, power off value. The
        // addDevice lamp uses "1"/"0" on service "0", while the registry device shows as Light on
        // regplug2, service "1", with "true"/"false".
        String[][] lights = {{"Lightbulb0", "thing-lamp1", "0", "1", "0"}, {"Light", "regplug2", "1", "true", "false"}};
        for (String[] l : lights) {
            DeviceDetailsActivity light = details(home, l[0], DeviceDetailsActivity.class);
            switchOn(light, l[1], l[2], l[3]);
            // Sliding to 0 must turn the power off as well as set brightness to 0.
            slide(light, R.id.sb_brightness, 0);
            AppRun.waitFor(() -> l[4].equals(desired(l[1], l[2], "powerState")));
            assertEquals("0", desired(l[1], l[2], "brightnessLevel"));
        }
    }

    @Test
    public void outletDetailsListEachOutletAndSwitchOne() throws Exception {
        CloudServer.addDevice(EMAIL, "strip1", "O1US", "1.0.0", "Outlet0", "Outlet1", "Outlet2");
        DeviceDetailsForOutletActivity strip = details(home("Outlet2"), "Outlet0", DeviceDetailsForOutletActivity.class);
        RecyclerView outlets = (RecyclerView) strip.findViewById(R.id.rv_outlet_svc);
        // Rows appear only after the list arrives, so the test waits until all three outlets are
        // shown.
        AppRun.waitFor(() -> outlets.getChildCount() == 3);
        assertEquals("Outlet1", ((TextView) outlets.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertFalse(((SwitchCompat) outlets.getChildAt(1).findViewById(R.id.switch_power)).isChecked());

        // Clicking the second row switches outlet 1 only. Its service key is "1", and the null
        // check below shows that service "0" stays untouched.
        outlets.getChildAt(1).performClick();
        AppRun.waitFor(() -> "1".equals(desired("thing-strip1", "1", "powerState")));
        AppRun.waitFor(() -> ((SwitchCompat) outlets.getChildAt(1).findViewById(R.id.switch_power)).isChecked());
        assertNull(desired("thing-strip1", "0", "powerState"));
    }

    private static void rename(Activity screen, String name, int icon) throws Exception {
        ((TextView) screen.findViewById(R.id.et_middle_name)).setText(name);
        screen.findViewById(R.id.iv_middle_device).performClick();
        // Lets the icon click show its popup before the popup's list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The application's most recent popup window, which is the icon chooser opened by the
        // click just above.
        RecyclerView logos = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_logo_choose);
        // icon is a child position in the chooser; for the outlet below, the stored deviceIcon
        // equals it (4).
        logos.getChildAt(icon).performClick();
        shadowOf(screen).clickMenuItem(R.id.save);
        // Waits until the screen finishes after the save.
        AppRun.waitFor(screen::isFinishing);
    }

    @Test
    public void renameWithAnotherIconSavesOnTheServerAndHomeShowsIt() throws Exception {
        CloudServer.addRegistryDevice(EMAIL, "plug2", "P2", "1.0.0");
        CloudServer.addDevice(EMAIL, "strip1", "O1US", "1.0.0", "Outlet0", "Outlet1", "Outlet2");
        HomeActivity home = home("Outlet2");
        AppRun.waitFor(() -> isOff(home, "Light"));

        rename(details(home, "Light", DeviceDetailsActivity.class), "Desk Lamp", 2);
        // The registry record keeps a list of names; after the rename it must read Outlet, then
        // Desk Lamp.
        assertEquals(Arrays.asList("Outlet", "Desk Lamp"), CloudServer.registryNames("plug2"));
        AppRun.waitFor(() -> cell(home, "Desk Lamp") != null);

        rename(details(home, "Outlet1", DeviceDetailsForOutletActivity.class), "Heater", 4);
        // The first device's namelist has one entry per outlet, and entry 1 belongs to Outlet1.
        Map<?, ?> renamed = (Map<?, ?>) ((List<?>) CloudServer.devices(EMAIL).get(0).get("namelist")).get(1);
        assertEquals("Heater 4", renamed.get("deviceName") + " " + renamed.get("deviceIcon"));
        AppRun.waitFor(() -> cell(home, "Heater") != null);
    }

    @Test
    public void namesEmptyTooLongOrWithSymbolsAreRefusedBeforeAnyRequest() throws Exception {
        CloudServer.addDevice(EMAIL, "lamp1", "LB1", "1.0.0", "Lightbulb0");
        DeviceDetailsActivity light = details(home("Lightbulb0"), "Lightbulb0", DeviceDetailsActivity.class);
        // A name of 101 characters must be refused as too long.
        char[] longName = new char[101];
        Arrays.fill(longName, 'a');
        // Each case pairs a name with the toast it must raise: only spaces, too long, a hyphen,
        // and a non-ASCII letter.
        String[][] cases = {{"   ", light.getString(R.string.text_is_null)},
                {new String(longName), light.getString(R.string.name_digit_tip)},
                {"Lamp-1", light.getString(R.string.name_not_allow)}, {"Café", light.getString(R.string.name_not_allow)}};
        for (String[] c : cases) {
            ((TextView) light.findViewById(R.id.et_middle_name)).setText(c[0]);
            shadowOf(light).clickMenuItem(R.id.save);
            // Each save must raise its toast at once, without the looper running, so every case is
            // checked before any request could be made.
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // No request to the bind path reached CloudServer, and the screen stayed open for all four
        // names.
        assertFalse(CloudServer.paths().contains("/api/device/bind"));
        assertFalse(light.isFinishing());
    }

    private static void remove(Activity screen, boolean yes) {
        screen.findViewById(R.id.tv_remove_accessory).performClick();
        // Lets the remove click show its confirm dialog, which is found by the tag equal to the
        // delete string.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) screen.getFragmentManager().findFragmentByTag(screen.getString(R.string.delete));
        confirm.getDialog().findViewById(yes ? R.id.tv_yes : R.id.tv_no).performClick();
        // Runs the work that the yes or no click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removeAsksFirstThenDeregistersAndHomeDropsTheDevice() throws Exception {
        CloudServer.addRegistryDevice(EMAIL, "plug2", "P2", "1.0.0");
        CloudServer.addDevice(EMAIL, "strip1", "O1US", "1.0.0", "Outlet0", "Outlet1", "Outlet2");
        HomeActivity home = home("Outlet2");
        AppRun.waitFor(() -> isOff(home, "Light"));

        DeviceDetailsActivity light = details(home, "Light", DeviceDetailsActivity.class);
        remove(light, false);
        // Answering no leaves the screen open.
        assertFalse(light.isFinishing());
        remove(light, true);
        AppRun.waitFor(light::isFinishing);
        // After yes, the registry entry is gone and the home cell must disappear.
        assertNull(CloudServer.registryNames("plug2"));
        AppRun.waitFor(() -> cell(home, "Light") == null);

        DeviceDetailsForOutletActivity strip = details(home, "Outlet0", DeviceDetailsForOutletActivity.class);
        // Removing from the first outlet's details removes the whole strip: no device is left, and
        // the Outlet2 cell goes too.
        remove(strip, true);
        AppRun.waitFor(strip::isFinishing);
        assertEquals(0, CloudServer.devices(EMAIL).size());
        AppRun.waitFor(() -> cell(home, "Outlet2") == null);
    }
}
