/*
 * Walks the add-device wizard screen by screen: model tile, notice or power prompt, Wi-Fi setup,
 * device scan, bind, naming, and finally the home grid. Each screen is opened with Robolectric
 * from the Intent the previous one started, read through started, so the extras passed between
 * screens are asserted directly. The phone's network changes are simulated by phoneOn and
 * phoneJoinsWhatTheAppAsked, which wait until the app has enabled a network before reporting it
 * joined. CloudServer and DeviceServer run for each test, and the lower-level tests call
 * WifiConfigTask, HttpPostTask and ServiceDiscovery directly.
 */
package com.cydavo.home.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.home.ShadowNsdManager;
import com.cydavo.home.activities.HomeActivity;
import com.cydavo.home.entities.responses.NameListEntity;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.home.network.ServiceDiscovery;
import com.cydavo.home.network.WifiConfigTask;
import com.cydavo.standin.CloudServer;
import com.cydavo.standin.DeviceServer;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttutil.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static android.os.Looper.getMainLooper;
import static com.cydavo.home.AppRun.click;
import static com.cydavo.home.AppRun.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device, as a signed-in user does it. Robolectric plays the phone: its Wi-Fi shadow holds the scan results,
 * the network the phone is on and the networks it joins when asked; the NsdManager shadow finds the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNsdManager.class)
public class AddDeviceTest {

    /**
     * The account used by tests that sign in; the cloud's device list for it is read back in
     * assertions.
     */
    private static final String EMAIL = "adder@example.com";
    /**
     * Capability string of a WPA2 network, which the auth test shows maps to auth WPA2 with
     * security AES.
     */
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The WifiManager whose shadow holds the scan results, saved networks and last enabled
     * network.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    @Before
    public void startStandIns() throws Exception {
        AppRun.dropEarlierHomes();
        CloudServer.start();
        DeviceServer.start();
        // A saved configuration for Home, with its SSID quoted as WifiConfiguration keeps it.
        // phoneJoinsWhatTheAppAsked compares against this quoted form when the app switches the
        // phone back to the router.
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);
    }

    @After
    public void stopStandIns() {
        DeviceServer.stop();
        CloudServer.stop();
    }

    @Test
    public void modelTileLeadsToItsNoticeOrPowerPromptAndOtherToTheStore() throws Exception {
        click(AppRun.signIn(EMAIL, "secret1"), R.id.tv_add_device);
        RecyclerView grid = next(DeviceListActivity.class).findViewById(R.id.rv_devices);
        tile(grid, 0);
        // Tile 0 goes straight to the power prompt with device_type 1. Tile 1 shows a notice first
        // and carries type 2 on.
        assertEquals(1, started(PowerP2Activity.class).getIntExtra("device_type", 0));

        tile(grid, 1);
        Activity notice = open(ImportantP1Activity.class, started(ImportantP1Activity.class));
        assertTrue(text(notice, R.id.tv_msg).contains(app.getString(R.string.important_mag_p12)));
        click(notice, R.id.bt_next);
        assertEquals(2, started(PowerP2Activity.class).getIntExtra("device_type", 0));
        // The notice finishes itself when it moves on, so Back does not return to it.
        assertTrue(notice.isFinishing());

        // Tile 9 opens no wizard screen; the next started Intent is a store page, given by its
        // data string.
        tile(grid, 9);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.koogeek.homelife", store.getDataString());
    }

    @Test
    public void powerPromptAndResetTutorialBothLeadToWifiSetup() {
        // Type 5 selects the LS1 title here and the LS1 reset text below.
        Activity power = open(PowerP2Activity.class, new Intent().putExtra("device_type", 5));
        assertEquals(app.getString(R.string.prompt_title_ls1_device), text(power, R.id.tv_title));
        click(power, R.id.bt_next);
        assertEquals(5, started(SetWifiActivity.class).getIntExtra("device_type", 0));

        // The no-flash link takes the reset route, which ends at the same Wi-Fi screen with the
        // type unchanged.
        click(power, R.id.tv_no_flash);
        Activity reset = open(RestorePromptActivity.class, started(RestorePromptActivity.class));
        assertEquals(app.getString(R.string.prompt_restore_text_ls1_device), text(reset, R.id.tv_restore_mag));
        click(reset, R.id.bt_next);
        assertEquals(5, started(SetWifiActivity.class).getIntExtra("device_type", 0));
    }

    @Test
    public void wifiSetupListsNetworksBySignalWithTheSavedPasswordAndRefusesShortOnes() {
        // There are two Home results, at -70 and -40, plus the short SSID me. The list should keep
        // only the stronger Home and order by signal: Home -40, Cafe -60, me -80.
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Cafe", WPA2, -60), ap("Home", WPA2, -70), ap("Home", WPA2, -40),
                ap("me", WPA2, -80)));
        phoneOn("Home");
        // The saved value holds the SSID and its password together, and for the current network
        // Home only secret123 reaches the field.
        PreferenceUtils.putString(app, "config", "config_last_wifi_id_password", "Home-cydavo-secret123");
        ActivityController<SetWifiActivity> controller =
                Robolectric.buildActivity(SetWifiActivity.class, new Intent().putExtra("device_type", 2)).setup();
        SetWifiActivity setup = controller.get();
        // On create the screen asks for location. Robolectric records the request and starts the
        // system permission activity with the same names, which the next assertion reads.
        String[] location = shadowOf(setup).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(location).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(location, shadowOf(app).getNextStartedActivity().getStringArrayExtra(
                "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Granting in the shadow, then pausing and resuming around the result callback, mirrors
        // the order a real permission dialog causes; the fields are read only after the resume.
        shadowOf(app).grantPermissions(location);
        controller.pause();
        // Both entries are 0, which is PackageManager.PERMISSION_GRANTED.
        setup.onRequestPermissionsResult(101, location, new int[]{0, 0});
        controller.resume();
        assertEquals("Home", text(setup, R.id.tv_wifi_ssid));
        assertEquals("secret123", text(setup, R.id.et_wifi_pwd));

        click(setup, R.id.ll_wifi_name);
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_wifi_choose);
        List<?> shown = ((ItemAdapter<?>) list.getAdapter()).getItems();
        // Home comes first and Cafe second, and position 2 is me as chosen below. That shows the
        // weaker duplicate Home is dropped and the rest are ordered by signal.
        assertEquals(Arrays.asList("Home", "Cafe"), Arrays.asList(ssid(shown.get(0)), ssid(shown.get(1))));
        shadowOf(app).getLatestPopupWindow().dismiss();

        // Seven digits padded with spaces to nine characters are still refused, so spaces around
        // the password do not count toward the eight-character minimum.
        type(setup, R.id.et_wifi_pwd, " 1234567 ");
        click(setup, R.id.bt_next);
        assertEquals(app.getString(R.string.wifi_8_length), ShadowToast.getTextOfLatestToast());
        // A refused password starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        type(setup, R.id.et_wifi_pwd, "12345678");
        click(setup, R.id.bt_next);
        Intent scan = started(ScanDeviceListActivity.class);
        // SSID, password and type are joined so that one comparison covers all three extras.
        assertEquals("Home 12345678 2", scan.getStringExtra("ROUTER_SSID") + " " + scan.getStringExtra("ROUTER_PWD")
                + " " + scan.getIntExtra("device_type", 0));
        // Picking me, which has no saved password, leaves the password field empty.
        choose(setup, 2);
        assertEquals("me", text(setup, R.id.tv_wifi_ssid));
        assertEquals("", text(setup, R.id.et_wifi_pwd));
    }

    @Test
    public void authAndSecurityComeFromTheChosenNetworksScanResult() {
        // Signals from -40 to -70 fix the chooser order, so positions 0 to 3 pick Open, Old, New
        // and Wep.
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Open", "[ESS]", -40), ap("Old", "[WPA-PSK-TKIP][ESS]", -50),
                ap("New", WPA2, -60), ap("Wep", "[WEP][ESS]", -70)));
        phoneOn("Open");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity setup = open(SetWifiActivity.class, new Intent().putExtra("device_type", 1));
        List<String> got = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            choose(setup, i);
            type(setup, R.id.et_wifi_pwd, "password");
            click(setup, R.id.bt_next);
            Intent scan = started(ScanDeviceListActivity.class);
            // Each entry reads SSID:auth/security/router_sec_int; for example, the WPA-PSK-TKIP
            // network gives Old:WPA/TKIP/2.
            got.add(scan.getStringExtra("ROUTER_SSID") + ":" + scan.getStringExtra("ROUTER_AUTH") + "/"
                    + scan.getStringExtra("ROUTER_SEC") + "/" + scan.getIntExtra("router_sec_int", -1));
        }
        // Open and WEP both report auth open with TKIP, and differ only in router_sec_int: 0
        // versus 1.
        assertEquals(Arrays.asList("Open:open/TKIP/0", "Old:WPA/TKIP/2", "New:WPA2/AES/2", "Wep:open/TKIP/1"), got);
    }

    @Test
    public void severalDeviceAccessPointsArePickedFromTheGrid() {
        // Two access points match type 4, alongside the Home router. With more than one match, the
        // screen waits for a tap.
        shadowOf(wifi).setScanResults(Arrays.asList(ap("Home", WPA2, -40), ap("Koogeek-O1US-000001", "[ESS]", -50),
                ap("Koogeek-O1EU-000002", "[ESS]", -60)));
        Activity scan = open(ScanDeviceListActivity.class, routerExtras(4));
        // No screen starts on its own when several devices match.
        assertNull(shadowOf(app).getNextStartedActivity());
        RecyclerView grid = scan.findViewById(R.id.rv_devices);
        // The router network is not offered; only the two device access points are.
        assertEquals(2, grid.getAdapter().getItemCount());
        tile(grid, 0);
        Intent bind = started(BindingDeviceActivityForNew.class);
        assertEquals("Koogeek-O1US-000001", ((ScanResult) bind.getParcelableExtra("EXTRA_DEVICE_SR")).SSID);
        // The bind screen receives the tapped ScanResult plus the router extras passed in, with
        // type and password unchanged.
        assertEquals("4 secret123", bind.getIntExtra("device_type", 0) + " " + bind.getStringExtra("ROUTER_PWD"));

        // On a fresh scan screen, the accessory link opens the screen for an accessory that is not
        // listed.
        click(open(ScanDeviceListActivity.class, routerExtras(4)), R.id.tv_accessory);
        started(AccessoryNotShownActivity.class);
    }

    @Test
    public void eachTypeFindsTheAccessPointsOfItsModelAndBindsALoneOneAtOnce() {
        List<ScanResult> air = new ArrayList<>();
        // One open access point per model name plus the Home router; types 1 to 10 then show which
        // of them each type accepts.
        for (String name : new String[]{"Koogeek-P2-01", "Koogeek-P1-02", "Koogeek-P1EU-03", "Koogeek-O1US-04",
                "Koogeek-O1EU-05", "Koogeek-LS1-06", "Koogeek-LB1-07", "Koogeek-LB2-08", "Koogeek DM2-09",
                "Koogeek-DM02CN-10", "Home"}) {
            air.add(ap(name, "[ESS]", -50));
        }
        shadowOf(wifi).setScanResults(air);
        List<String> found = new ArrayList<>();
        for (int type = 1; type <= 10; type++) {
            ActivityController<ScanDeviceListActivity> scan =
                    Robolectric.buildActivity(ScanDeviceListActivity.class, routerExtras(type)).setup();
            // Idling lets the scan screen filter the results and, for a single match, start the
            // bind screen before the check below.
            shadowOf(getMainLooper()).idle();
            Intent bind = shadowOf(app).getNextStartedActivity();
            TreeSet<String> ssids = new TreeSet<>();
            // With exactly one match the screen binds at once and finishes; otherwise the grid's
            // items are collected.
            if (bind != null) {
                ssids.add(((ScanResult) bind.getParcelableExtra("EXTRA_DEVICE_SR")).SSID);
                assertTrue(scan.get().isFinishing());
            } else {
                for (Object result : ((ItemAdapter<?>) ((RecyclerView) scan.get().findViewById(R.id.rv_devices))
                        .getAdapter()).getItems()) {
                    ssids.add(ssid(result));
                }
            }
            // A TreeSet sorts the names, and the pattern drops the shared prefix together with the
            // character after it. Space- and dash-separated names therefore read alike; for
            // example, type 2 yields 2=P1-02,P1EU-03.
            found.add(type + "=" + String.join(",", ssids).replaceAll("Koogeek.", ""));
            // Each scan screen is torn down before the next type, so only one runs at a time.
            scan.pause().stop().destroy();
        }
        // Type 8 accepts every model name except the space-separated DM2-09. Type 10 accepts both
        // DM names, and types 2 and 3 share the P1 pair.
        assertEquals(Arrays.asList("1=P2-01", "2=P1-02,P1EU-03", "3=P1-02,P1EU-03", "4=O1EU-05,O1US-04", "5=LS1-06",
                "6=LB1-07", "7=O1EU-05", "8=DM02CN-10,LB1-07,LB2-08,LS1-06,O1EU-05,O1US-04,P1-02,P1EU-03,P2-01",
                "9=LB2-08", "10=DM2-09,DM02CN-10"), found);
    }

    @Test
    public void bindSendsTheRouterToTheDeviceRegistersItAndOpensNaming() throws Exception {
        AppRun.signIn(EMAIL, "secret1");
        // The colon-separated address given to setDevice reappears without colons, as the
        // device_id A0B1C2D3E4F5 and inside the thing name.
        Intent naming = bind(BindingDeviceActivityForNew.class, 2, "P1");
        Map<String, String> sent = DeviceServer.wifi();
        assertEquals("/network Home secret123", sent.get("path") + " " + sent.get("ssid") + " " + sent.get("password"));
        assertEquals("thing-A0B1C2D3E4F5", DeviceServer.thing());
        assertNotNull(DeviceServer.certificate());
        assertEquals("A0B1C2D3E4F5", naming.getStringExtra("device_id"));
        List<NameListEntity> names = naming.getParcelableArrayListExtra("extra_post_list");
        // The naming list starts with the device's first outlet service,
        // TTDeviceServiceTypeOutlet0.
        assertEquals("TTDeviceServiceTypeOutlet0", names.get(0).getServiceType());
        // Registration leaves exactly one device on the account.
        assertEquals(1, CloudServer.devices(EMAIL).size());
    }

    @Test
    public void olderBindScreenRunsTheSameBindFromTheSameExtras() throws Exception {
        AppRun.signIn(EMAIL, "secret1");
        // The older screen, with type 3, reaches the same /network path and naming screen; bind
        // skips its step-icon check for this screen.
        Intent naming = bind(BindingDeviceActivity.class, 3, "P1");
        assertEquals("/network", DeviceServer.wifi().get("path"));
        assertEquals("thing-A0B1C2D3E4F5", DeviceServer.thing());
        assertEquals("A0B1C2D3E4F5", naming.getStringExtra("device_id"));
    }

    @Test
    public void deviceThatIsNeverFoundEndsInThatTypesFailTips() throws Exception {
        AppRun.signIn(EMAIL, "secret1");
        DeviceServer.setDevice("A0:B1:C2:D3:E4:F6", "LB1", "1.0.0", "Someone-else");
        // Type 6 with an LB1 access point makes the fail screen show the LB1 tips.
        Activity binding = open(BindingDeviceActivityForNew.class, routerExtras(6)
                .putExtra("EXTRA_DEVICE_SR", ap("Koogeek-LB1-D3E4F6", "[ESS]", -40)));
        phoneJoinsWhatTheAppAsked("\"Koogeek-LB1-D3E4F6\"");
        AppRun.waitFor(() -> DeviceServer.wifi() != null);
        phoneJoinsWhatTheAppAsked("\"Home\"");
        // Moving the main looper clock 91 seconds ahead runs the bind screen's delayed work
        // without waiting in real time, and that work ends the search in failure.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(91));
        Intent fail = started(BindFailActivity.class);
        assertEquals(app.getString(R.string.try_follow_tips2_LB1), text(open(BindFailActivity.class, fail),
                R.id.tv_try_follow_tips2));
        assertTrue(binding.isFinishing());
    }

    @Test
    public void deviceInfoThatIsNotJsonEndsInFailTipsOnBothBindScreens() throws Exception {
        AppRun.signIn(EMAIL, "secret1");
        // From here on, device info requests answer the plain text busy instead of JSON.
        DeviceServer.answerInfo("busy");
        Activity older = open(BindingDeviceActivity.class,
                routerExtras(1).putExtra("EXTRA_DEVICE_SR", ap(DeviceServer.serviceName(), "[ESS]", -40)));
        // The older screen fails first, and the newer one is then started against the same device.
        started(BindFailActivity.class);
        Activity newer = startBind(BindingDeviceActivityForNew.class, 1);
        started(BindFailActivity.class);
        assertTrue(older.isFinishing() && newer.isFinishing());
        // No names reach the registry for a device whose bind failed.
        assertNull(CloudServer.registryNames("A0B1C2D3E4F5"));
    }

    @Test
    public void namingGivesEachServiceItsPageRefusesEmptyNamesClosesTheWizardAndHomeShowsTheDevice() throws Exception {
        HomeActivity home = AppRun.signIn(EMAIL, "secret1");
        Activity wizard = open(SetWifiActivity.class, new Intent().putExtra("device_type", 4));
        // The device is put on the account directly with three outlet services, so naming has a
        // record to update.
        CloudServer.addDevice(EMAIL, "A0B1C2D3E4F5", "O1US", "1.0.0", "Outlet0", "Outlet1", "Outlet2");
        ArrayList<NameListEntity> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            NameListEntity name = new NameListEntity();
            name.setServiceType("TTDeviceServiceTypeOutlet" + i);
            // App IDs 0, 1 and 2 pair each page with its outlet.
            name.setAppId("" + i);
            names.add(name);
        }
        // The screen opens one page per list entry, starting at index 0, with each page started by
        // the previous one.
        SetDeviceNameActivity.startWithList(wizard, 4, "A0B1C2D3E4F5", "1.0.0", names, 0, 0);
        for (int page = 0; page < 3; page++) {
            Activity naming = open(SetDeviceNameActivity.class, started(SetDeviceNameActivity.class));
            // The default name is the outlet string followed by the 1-based page number, so page 0
            // shows it followed by 1.
            assertEquals(app.getString(R.string.outlet) + (page + 1), text(naming, R.id.et_device_name));
            // A single space counts as empty and is refused with text_is_null, keeping the page
            // open.
            type(naming, R.id.et_device_name, " ");
            click(naming, R.id.bt_next);
            assertEquals(app.getString(R.string.text_is_null), ShadowToast.getTextOfLatestToast());
            type(naming, R.id.et_device_name, "Desk " + page);
            click(naming, R.id.bt_next);
        }
        // After the third page the whole wizard closes, including the Wi-Fi screen it began from.
        AppRun.waitFor(() -> wizard.isFinishing());
        List<?> saved = (List<?>) CloudServer.devices(EMAIL).get(0).get("namelist");
        assertTrue(saved.toString(), saved.toString().contains("Desk 2"));
        // The latest dialog shows the last name saved.
        assertEquals("Desk 2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_product_name)).getText().toString());
        RecyclerView grid = home.findViewById(R.id.rv_home);
        // Home refreshes to three cells in list order, with Desk 0 first.
        AppRun.waitFor(() -> grid.getChildCount() == 3 && "Desk 0".equals(
                ((TextView) grid.getChildAt(0).findViewById(R.id.tv_product_name)).getText().toString()));
    }

    @Test
    public void typeOneBindsAndNamesThroughTheRegistry() throws Exception {
        // A plus in the email must reach the registry as a plus, on registering and on naming.
        HomeActivity home = AppRun.signIn("adder+plug@example.com", "secret1");
        // Type 1 with model P2 takes the registry route.
        Intent naming = bind(BindingDeviceActivityForNew.class, 1, "P2");
        // Type 1 sends the router to the root path and includes auth WPA2 and security AES from
        // the router extras.
        assertEquals("/ form WPA2 AES", DeviceServer.wifi().get("path") + " form " + DeviceServer.wifi().get("auth")
                + " " + DeviceServer.wifi().get("sec"));
        // On the registry route the thing name is reg followed by the device ID.
        assertEquals("regA0B1C2D3E4F5", DeviceServer.thing());
        Activity outlet = open(SetDeviceNameActivity.class, naming);
        type(outlet, R.id.et_device_name, "Lamp plug");
        click(outlet, R.id.bt_next);
        Activity bulb = open(SetDeviceNameActivity.class, started(SetDeviceNameActivity.class));
        // The second page defaults to the light_bulb string, and accepting it unchanged saves that
        // name.
        assertEquals(app.getString(R.string.light_bulb), text(bulb, R.id.et_device_name));
        click(bulb, R.id.bt_next);
        AppRun.waitFor(() -> bulb.isFinishing());
        assertEquals(Arrays.asList("Lamp plug", "Light bulb"), CloudServer.registryNames("A0B1C2D3E4F5"));
        RecyclerView grid = home.findViewById(R.id.rv_home);
        // Waiting for the loading spinner to hide means the first cell's status has been read,
        // which then shows off.
        AppRun.waitFor(() -> grid.getChildCount() == 2
                && grid.getChildAt(0).findViewById(R.id.pb_product_status_loading).getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.off),
                ((TextView) grid.getChildAt(0).findViewById(R.id.tv_product_info)).getText().toString());
    }

    @Test
    public void wifiConfigTaskSendsEachTypesBodyToItsEndpoint() throws Exception {
        List<String> got = new ArrayList<>();
        // Types 1, 8, 9 and 2 each post to a different device path. Types 9 and 2 leave auth and
        // security out, so those read as null.
        for (int type : new int[]{1, 8, 9, 2}) {
            // setDevice is repeated before each send, so every type starts from the same device
            // setup.
            DeviceServer.setDevice("A0:B1:C2:D3:E4:F5", "P1", "1.0.0", null);
            final int[] status = {-99};
            WifiConfigTask task = new WifiConfigTask(type);
            task.setCallback(new HttpPostTask.ResponseCallback() {
                @Override
                public void onResult(int responseCode, String result) {
                    status[0] = responseCode;
                }
            });
            // The space in the SSID and the ampersand and space in the password must arrive
            // intact, so the body's encoding is part of the check.
            task.execute("My Home", "WPA2", "AES", "p&ss word");
            // -99 marks that no callback has come yet; every type is expected to report 0.
            AppRun.waitFor(() -> status[0] != -99);
            Map<String, String> sent = DeviceServer.wifi();
            got.add(status[0] + sent.get("path") + "|" + sent.get("ssid") + "|" + sent.get("password") + "|"
                    + sent.get("auth") + "|" + sent.get("sec"));
        }
        assertEquals(Arrays.asList("0/|My Home|p&ss word|WPA2|AES", "0/extra-config|My Home|p&ss word|WPA2|AES",
                "0/wifi_config|My Home|p&ss word|null|null", "0/network|My Home|p&ss word|null|null"), got);
    }

    @Test
    public void registerBodyKeepsANameWithNonAsciiLetters() throws Exception {
        final int[] status = {-99};
        HttpPostTask task = new HttpPostTask(app, 2);
        task.setCallback((code, result) -> status[0] = code);
        // HttpPostTask type 2 takes a ready-made form body, and the ü in friendlyName must reach
        // the registry unchanged.
        task.execute("deviceId=A0B1C2D3E4F5&modelName=P1&userEmail=" + EMAIL + "&friendlyName[]=K\u00fcche");
        AppRun.waitFor(() -> status[0] != -99);
        assertEquals(Arrays.asList("K\u00fcche"), CloudServer.registryNames("A0B1C2D3E4F5"));
    }

    @Test
    public void discoveryFindsTheDeviceAgainAfterAStopAndAStart() {
        List<String> found = new ArrayList<>();
        // The pattern .* accepts any service name.
        ServiceDiscovery discovery = new ServiceDiscovery(app, ".*", info -> found.add(info.getServiceName()));
        for (int i = 0; i < 2; i++) {
            // Idling after each start delivers the shadow's discovery callback before the stop.
            // The second start must find the device again, giving two names.
            discovery.startServiceDiscovery("_hap._tcp.");
            shadowOf(getMainLooper()).idle();
            discovery.stopServiceDiscovery();
        }
        assertEquals(Arrays.asList(DeviceServer.serviceName(), DeviceServer.serviceName()), found);
    }

    /** Runs the bind screen for a device of that type and model until it opens the naming screen. */
    private Intent bind(Class<? extends Activity> screen, int type, String model) throws Exception {
        DeviceServer.setDevice("A0:B1:C2:D3:E4:F5", model, "1.0.0", null);
        Activity binding = startBind(screen, type);
        Intent naming = started(SetDeviceNameActivity.class);
        // Each step label on the newer screen must carry a left drawable, index 0 of
        // getCompoundDrawables; the older screen is exempt.
        for (int id : new int[]{R.id.tv_send_ssid, R.id.tv_dev_find, R.id.tv_bind_success, R.id.tv_device_init}) {
            assertTrue(screen == BindingDeviceActivity.class
                    || null != ((TextView) binding.findViewById(id)).getCompoundDrawables()[0]);
        }
        // The bind screen finishes once it opens naming.
        assertTrue(binding.isFinishing());
        return naming;
    }

    /** Opens the bind screen for the device stand-in and lets the phone join its access point, then the router. */
    private Activity startBind(Class<? extends Activity> screen, int type) throws Exception {
        // DeviceServer's service name doubles as the SSID of the device's access point.
        String ap = DeviceServer.serviceName();
        Activity binding = open(screen, routerExtras(type).putExtra("EXTRA_DEVICE_SR", ap(ap, "[ESS]", -40)));
        phoneJoinsWhatTheAppAsked("\"" + ap + "\"");
        // The router is joined only after the device has received the Wi-Fi settings: first the
        // device network, then back home.
        AppRun.waitFor(() -> DeviceServer.wifi() != null);
        phoneJoinsWhatTheAppAsked("\"Home\"");
        return binding;
    }

    /** Opens the network chooser of the Wi-Fi screen and picks the network at that position. */
    private void choose(Activity setup, int position) {
        click(setup, R.id.ll_wifi_name);
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_wifi_choose);
        // Measuring and laying out the list creates its view holders; without that,
        // findViewHolderForAdapterPosition would return null in a test with no window.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The phone joins the network the app last asked for, which must be ssid, and says so by broadcast. */
    private void phoneJoinsWhatTheAppAsked(String ssid) throws Exception {
        // The app's choice is read from the shadow's last enabled network, whose configuration
        // SSID must equal the quoted name. waitFor polls because the app enables it from its own
        // flow.
        AppRun.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null && ssid.equals(
                shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).getLastEnabledNetwork().first).SSID));
        // Quotes are removed because the WifiInfo set by phoneOn holds the bare SSID.
        phoneOn(ssid.replace("\"", ""));
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The broadcast tells the app's receivers that the connection changed, and idling the main
        // looper delivers it before returning.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(getMainLooper()).idle();
    }

    private void phoneOn(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the WifiInfo and the ConnectivityManager's Wi-Fi entry are set, so a check of
        // either one sees the phone connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Intent routerExtras(int type) {
        // The router the device should join: Home with secret123, WPA2 and AES, plus the device
        // type.
        return new Intent().putExtra("device_type", type).putExtra("ROUTER_SSID", "Home")
                .putExtra("ROUTER_PWD", "secret123").putExtra("ROUTER_AUTH", "WPA2").putExtra("ROUTER_SEC", "AES");
    }

    private static ScanResult ap(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID ends in the last digit of the signal; for example, -47 gives 7, while -40 and
        // -60 both give 0.
        result.BSSID = "02:00:00:00:00:0" + Math.abs(level % 10);
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    private static String ssid(Object scanResult) {
        return ((ScanResult) scanResult).SSID;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // The intent is pointed at the class first, since callers build it without a component,
        // and setup runs create, start and resume.
        T activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // Idling runs the work the screen posted while starting.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> T next(Class<T> cls) throws Exception {
        return open(cls, started(cls));
    }

    /** Waits (the main looper running, with real time for the app's network threads) for the next screen started. */
    private static Intent started(Class<? extends Activity> cls) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the Intent, so each one is read only once, and the class
        // check then fails on the wrong screen.
        AppRun.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }


    private static void tile(RecyclerView grid, int position) {
        // Scrolling brings the position into range and the tall layout creates its holder, so the
        // click lands on an attached item view.
        grid.scrollToPosition(position);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 4000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
