/*
 * Robolectric tests of the device widget: the grid of appliances, the foreground helper service
 * and its AWS IoT connection, item taps that switch an appliance, the tap receiver that lasts
 * until the widget is deleted, and the header that opens the app. setUp clears the singletons the
 * tests share and seeds DeviceManager with one thing of three appliances. addWidget must run
 * before a test reads service, and Launcher passes grid data-change notifications to the factory a
 * test stores in Launcher.grid.
 */
package com.cydavo.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus;
import com.amazonaws.mobileconnectors.iot.ShadowService;
import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.home.activities.SplashActivity;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.controller.help.AwsIotClient;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;
import com.cydavo.home.widget.widgetLaunch.AwsHelpService;
import com.cydavo.home.widget.widgetLaunch.DeviceWidgetProvider;
import com.cydavo.home.widget.widgetLaunch.GridWidgetService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWidgetTest.Launcher.class)
public class DeviceWidgetTest {

    /** The launcher's part Robolectric lacks: a data change of the widget's grid reloads its factory. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Null means notifications are dropped; a test sets it only after the factory's onCreate,
         * and tearDown clears it so no factory outlives its test.
         */
        static RemoteViewsService.RemoteViewsFactory grid;

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            // For ids {1} and R.id.gridview the stored factory reloads; an empty id array, another
            // view id or no stored factory leaves it untouched.
            if (grid != null && appWidgetIds.length > 0 && viewId == R.id.gridview) {
                grid.onDataSetChanged();
            }
        }
    }

    private Application app;
    private ServiceController<AwsHelpService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The support library's LocalBroadcastManager is a static singleton holding an earlier test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Clearing the broker and then disconnecting both clients leaves no shadow, subscription
        // or live connection from an earlier test; enabled is set false so the helper test can
        // wait for it to become true again.
        ShadowService.reset();
        AwsIotManager.getInstance().disconnect();
        AwsIotClient.getInstance().disconnect();
        AwsIotManager.getInstance().enabled = false;
        // Seeds thing-1, model P1, with appliances of service ids 0, 1 and 2 in the normal,
        // loading and no-response states, which the grid shows as Lamp, Connecting… and No
        // response.
        DeviceManager.getInstance().refreshDevices(app, Collections.singletonList(
                device("thing-1", "P1", appliance("Lamp", AwsAppliance.STATE_NORMAL, "0"),
                        appliance("Fan", AwsAppliance.STATE_LOADING, "1"),
                        appliance("Heater", AwsAppliance.STATE_NO_RESPONSE, "2"))));
    }

    @After
    public void tearDown() {
        Launcher.grid = null;
        if (service != null) {
            service.destroy();
        }
    }

    private static AwsAppliance appliance(String name, int state, String serviceId) {
        AwsAppliance appliance = new AwsAppliance();
        appliance.setDeviceName(name);
        appliance.setServiceId(serviceId);
        appliance.setState(state);
        appliance.setBooleanType(true);
        return appliance;
    }

    /**
     * Copies the thing id and model onto each appliance, so a tap on Lamp (service id 0 of
     * thing-1) shows up in thing-1's shadow under desired key 0.
     */
    private static DeviceEntityForNew device(String thing, String model, AwsAppliance... appliances) {
        DeviceEntityForNew device = new DeviceEntityForNew();
        device.setApplianceId(thing);
        device.setModelName(model);
        for (AwsAppliance appliance : appliances) {
            appliance.setApplianceId(thing);
            appliance.setModelName(model);
            device.addAppliance(appliance);
        }
        return device;
    }


    /** Adds the widget; the launcher then starts the service the widget asked for. */
    private void addWidget() {
        // Creating the widget runs the provider, which must start AwsHelpService: if nothing was
        // started getNextStartedService gives null and the next line throws, and a different
        // service fails the assertion.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(DeviceWidgetProvider.class, R.layout.widget_device_aws);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AwsHelpService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(AwsHelpService.class, started).create().startCommand(0, 1);
    }

    /**
     * Renders each factory item by applying its RemoteViews to a FrameLayout and reads the name
     * text, adding " on" when the background drawable came from ic_widget_bg_on, so a single
     * switched-on Strip gives [Strip on].
     */
    private List<String> gridNames(RemoteViewsService.RemoteViewsFactory factory) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            View item = factory.getViewAt(i).apply(app, new FrameLayout(app));
            int face = shadowOf(((ImageView) item.findViewById(R.id.iv_device_bg)).getDrawable()).getCreatedFromResId();
            names.add(((TextView) item.findViewById(R.id.tv_name)).getText() + (face == R.mipmap.ic_widget_bg_on ? " on" : ""));
        }
        return names;
    }

    @Test
    public void widgetShowsDevicesAndFollowsChanges() throws Exception {
        addWidget();
        // The factory comes from a fresh GridWidgetService with an empty intent; onCreate must run
        // before any item is read, and only then is it stored in Launcher.grid.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(GridWidgetService.class)
                .onGetViewFactory(new Intent());
        factory.onCreate();
        Launcher.grid = factory;
        assertEquals("[Lamp, Connecting…, No response]", gridNames(factory).toString());

        AwsAppliance on = appliance("Strip", AwsAppliance.STATE_NORMAL, "0");
        on.setBoolValue(true);
        DeviceManager.getInstance().refreshDevices(app, Collections.singletonList(device("thing-2", "P2", on)));
        // Idling the main looper runs queued work, including any data-change notification, which
        // Launcher turns into onDataSetChanged; the grid must then hold only thing-2's one
        // appliance.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Strip on]", gridNames(factory).toString());
    }

    @Test
    public void helperServiceConnectsAndTapSwitches() throws Exception {
        addWidget();
        // The helper service runs in the foreground, and its last foreground notification must
        // carry a small icon.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification().getSmallIcon());
        // Waits until the service has enabled AwsIotManager and AwsIotClient reports Connected;
        // only then is a tap checked.
        AppRun.waitFor(() -> AwsIotManager.getInstance().enabled
                && AwsIotClient.getInstance().getClientStatus() == AWSIotMqttClientStatus.Connected);

        tap(DeviceManager.getInstance().getAppliances().get(0));
        AppRun.waitFor(() -> DeviceManager.getInstance().getAppliances().get(0).isBoolValue());
        // The tap on Lamp sets desired.0.powerState of thing-1 to "1", read back through
        // ShadowService.
        assertEquals("1", power());

        // The connection is lost: the publish fails, nothing is sent and the client connects again.
        AwsIotManager.getInstance().disconnect();
        tap(DeviceManager.getInstance().getAppliances().get(0));
        AppRun.waitFor(() -> AwsIotManager.getInstance().getClientStatus() == AWSIotMqttClientStatus.Connected);
        assertEquals("1", power());
    }

    /**
     * getShadow returns a copy of thing-1's document, or null before any update reached it, in
     * which case this throws a NullPointerException.
     */
    private static String power() throws Exception {
        return ShadowService.getShadow("thing-1").getJSONObject("desired").getJSONObject("0").getString("powerState");
    }

    /** The broadcast the launcher sends for a tap on a grid item: the template intent filled in by the item. */
    private void tap(AwsAppliance appliance) {
        app.sendBroadcast(new Intent(app, DeviceWidgetProvider.class).setData(Uri.parse("com.cydavo.home.touch.item"))
                .putExtra("key_aws_appliance", appliance));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneReceiverFollowsTheDataTillTheWidgetIsDeleted() {
        addWidget();
        tap(DeviceManager.getInstance().getAppliances().get(0));
        // mReceivers is the live map inside LocalBroadcastManager, so reading its size after the
        // delete broadcast sees the receiver gone.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        assertEquals(1, receivers.size());
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, DeviceWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, receivers.size());
    }

    @Test
    public void tapBeforeConnectedToastsConnecting() {
        tap(DeviceManager.getInstance().getAppliances().get(0));
        assertEquals("Connecting…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerOpensTheApp() {
        // updateWidget is handed an AppWidgetManager whose updateAppWidget only captures the
        // RemoteViews; the one-element array lets the anonymous class store them.
        final RemoteViews[] views = new RemoteViews[1];
        AppWidgetManager launcher = new AppWidgetManager(app, null) {
            @Override
            public void updateAppWidget(ComponentName provider, RemoteViews remoteViews) {
                views[0] = remoteViews;
            }
        };
        DeviceWidgetProvider.updateWidget(app, launcher);
        View widget = views[0].apply(app, new FrameLayout(app));
        // Clicking the header fires its pending intent, and once the looper idles the next started
        // activity must be SplashActivity.
        widget.findViewById(R.id.ll_widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
