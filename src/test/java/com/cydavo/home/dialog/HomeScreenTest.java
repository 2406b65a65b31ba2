/*
 * Signs a user in through the login screens against CloudServer, whose account holds one listed
 * cloud device (0001) and one registry device (0002), and then drives the HomeActivity grid.
 * signIn reports a shadow only for thing-0001, so once home loads, the outlet shows Off and the
 * registry device, which has no shadow, shows No response. The tests cover how both device sources
 * merge into grid cells, pull-to-refresh with the server up, down and signed out, taps and long
 * presses on cells, and the bind notice. Helpers read cell text through view holders and fake a
 * pull gesture with raw touch events.
 */
package com.cydavo.home.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.ShadowService;
import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.home.activities.DeviceTouchActivity;
import com.cydavo.home.activities.HomeActivity;
import com.cydavo.home.activities.LoginActivity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;
import com.cydavo.home.usercenter.adapter.ApplianceGridAdapter;
import com.cydavo.home.widget.refreshholder.BGARefreshLayout;
import com.cydavo.standin.CloudServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home grid of a signed-in user whose account holds a cloud device and a registry device. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static final String EMAIL = "home@example.com";
    private ActivityController<HomeActivity> homeController;
    private Activity home;
    private RecyclerView grid;

    @Before
    public void signIn() throws Exception {
        AppRun.dropEarlierHomes();
        CloudServer.start();
        CloudServer.addAccount(EMAIL, "secret1");
        CloudServer.addDevice(EMAIL, "0001", "P1", "1.0.0", "Outlet0");
        CloudServer.addRegistryDevice(EMAIL, "0002", "P2", "1.0.0");
        ShadowService.reset();
        // Only the cloud device gets a shadow; reg0002 never does, which is why its cells read No
        // response.
        ShadowService.report("thing-0001", new JSONObject("{\"0\":{\"powerState\":\"0\"}}"));

        AppRun.click(AppRun.loginChoice(), R.id.btn_tologin);
        Activity login = AppRun.open(LoginActivity.class);
        AppRun.type(login, R.id.et_account, EMAIL);
        AppRun.type(login, R.id.et_password, "secret1");
        AppRun.click(login, R.id.btn_login);
        // The login must start HomeActivity, and the test then builds that activity itself from
        // the same intent.
        Intent intent = AppRun.follow(Duration.ofSeconds(60));
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = homeController.get();
        grid = (RecyclerView) home.findViewById(R.id.rv_home);
        // Status texts depend on shadow answers that arrive later, so signIn waits until position
        // 0 reads Off and position 1 reads No response before any test runs.
        AppRun.waitFor(() -> status(0).equals("Off") && status(1).equals("No response"));
    }

    @After
    public void stopServer() {
        // The activity is taken through pause, stop and destroy before the server is stopped.
        homeController.pause().stop().destroy();
        CloudServer.stop();
    }

    @Test
    public void gridMergesBothSourcesAndPullRefreshes() throws Exception {
        // Three cells from two devices: the cloud device's single outlet plus the registry
        // device's two appliances, services 0 and 1.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Outlet0", name(0));
        assertEquals("Outlet", name(1));
        assertEquals("Light", name(2));
        Rect offsets = new Rect();
        // The decoration offsets for the cell at position 2 must come out equal on the left and
        // the right.
        grid.getItemDecorationAt(0).getItemOffsets(offsets, grid.findViewHolderForAdapterPosition(2).itemView, grid, null);
        assertEquals("the rightmost column keeps its edge", offsets.left, offsets.right);
        // The registry's "reg0002_0" and "reg0002_1" are one device; the service type comes from the actions.
        DeviceEntityForNew registered = DeviceManager.getInstance().getDevice("reg0002");
        assertEquals(2, registered.getAppliances().size());
        AwsAppliance light = registered.getAppliance("1");
        assertTrue(light.getServiceType().contains("Lightbulb") && light.isIntegerType());
        assertTrue(registered.getAppliance("0").getServiceType().contains("Outlet"));
        assertNotNull("the list source's service id ends its service type", DeviceManager.getInstance()
                .getDevice("thing-0001").getAppliance("0"));

        // Device 0003 brings two more registry appliances, so a pull must grow the grid from 3 to
        // 5 cells and then stop refreshing.
        CloudServer.addRegistryDevice(EMAIL, "0003", "P2", "1.0.0");
        pull();
        AppRun.waitFor(() -> grid.getAdapter().getItemCount() == 5 && !refreshLayout().isRefreshing());

        // With the server down the pull still starts and then ends after the failed request, and
        // the grid keeps its 5 cells instead of being emptied.
        CloudServer.stop();
        pull();
        assertTrue(refreshLayout().isRefreshing());
        AppRun.waitFor(() -> !refreshLayout().isRefreshing());
        assertEquals(5, grid.getAdapter().getItemCount());

        AccountManager.getInstance().setAccount(null);
        pull();
        assertFalse("signed out, a pull ends at once", refreshLayout().isRefreshing());
    }

    @Test
    public void tapSwitchesThroughTheShadowAndSkipsNoResponse() throws Exception {
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;
        // Tapping the Off outlet shows the loading spinner first; the cell turns On once the
        // desired powerState 1 comes back.
        cell.performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.pb_product_status_loading).getVisibility());
        AppRun.waitFor(() -> status(0).equals("On"));
        assertEquals("1", ShadowService.getShadow("thing-0001").getJSONObject("desired").getJSONObject("0")
                .getString("powerState"));

        // The registry cell is in No response, so a tap sends nothing: no shadow ever appears for
        // reg0002 and its text is unchanged.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // A second of main-looper time lets any delayed publish run before its absence is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowService.getShadow("reg0002"));
        assertEquals("No response", status(1));

        // Cells reused for appliances that have no on/off no longer switch the outlet one of them showed.
        List<AwsAppliance> others = new ArrayList<>();
        // These appliances have only a state set, with no thing id or service, and STATE_NORMAL so
        // that taps are not skipped as No response.
        for (int i = 0; i < 3; i++) {
            others.add(new AwsAppliance());
            others.get(i).setState(AwsAppliance.STATE_NORMAL);
        }
        ((ApplianceGridAdapter) grid.getAdapter()).setAppliances(others);
        // Idling lets the adapter rebind the three positions before their holders are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // powerState is still 1 from the first tap, so none of the three clicks reached
        // thing-0001's shadow.
        assertEquals("1", ShadowService.getShadow("thing-0001").getJSONObject("desired").getJSONObject("0")
                .getString("powerState"));
    }

    @Test
    public void bindNoticeRefreshesAndShowsTheDialog() throws Exception {
        // A listener notice carrying a product name must both start a refresh and show the bind
        // dialog naming that product.
        DeviceManager.getInstance().notifyListeners(12, "Kitchen outlet");
        assertTrue(refreshLayout().isRefreshing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Kitchen outlet", ((TextView) dialog.findViewById(R.id.tv_product_name)).getText().toString());
        dialog.findViewById(R.id.tv_done).performClick();
        assertFalse(dialog.isShowing());
        AppRun.waitFor(() -> !refreshLayout().isRefreshing());
    }

    @Test
    public void longPressOpensTheTouchScreen() {
        // A long press on the Light cell at position 2 starts DeviceTouchActivity for reg0002
        // service 1, passed as two string extras.
        grid.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DeviceTouchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("reg0002", intent.getStringExtra("appliance_appliance_id"));
        assertEquals("1", intent.getStringExtra("appliance_service_id"));
    }

    private BGARefreshLayout refreshLayout() {
        return (BGARefreshLayout) home.findViewById(R.id.refresh_home);
    }

    private void pull() {
        BGARefreshLayout layout = refreshLayout();
        // All four events share one timestamp, and only y changes, from 50 to 400: a downward drag
        // that the refresh test shows is long enough to start refreshing.
        long time = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // x stays at 100 and each step supplies the action and y; every event is recycled
            // after dispatch because obtain takes it from a shared pool.
            MotionEvent event = MotionEvent.obtain(time, time, step[0], 100, step[1], 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private String name(int position) {
        return text(position, R.id.tv_product_name);
    }

    private String status(int position) {
        return text(position, R.id.tv_product_info);
    }

    private String text(int position, int id) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // A position that has no holder yet gives an empty string, so waitFor keeps polling
        // instead of throwing.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

}
