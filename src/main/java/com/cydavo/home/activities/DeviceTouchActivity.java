/*
 * Shows one appliance, found by its appliance id and service id. The toolbar carries its name and
 * a text shows no response, on or off; a lightbulb also gets three tabbed pages for colour, white
 * light and photos. initData reads the ids from the extras and calls showAppliance, which looks
 * the appliance up in DeviceManager and finishes the screen when it is missing. onResume repeats
 * that lookup to pick up changes, and the details action chooses the outlet screen when the device
 * has more than one outlet.
 */
package com.cydavo.home.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.activities.choice.TabPagerAdapter;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.dialog.ColorPhotoFragment;
import com.cydavo.home.dialog.ColorPickerFragment;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;
import com.cydavo.ttcom.view.fragment.BaseFragment;
import com.cydavo.ttutil.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Control screen of one appliance, opened by a long press on a home cell. A lightbulb pages its
 * colour palettes; the toolbar action opens the details screen.
 */
public class DeviceTouchActivity extends BaseActivity {
    private String applianceId = "";
    private String serviceId = "";
    private TextView stateText;
    private AwsAppliance appliance;
    /**
     * True when the device holds more than one outlet service; it decides which details screen the
     * toolbar action opens.
     */
    private boolean multiOutlet;

    /**
     * The context must be a BaseActivity, as the cast below requires; the ids travel under the
     * same keys initData reads.
     */
    public static void start(Context context, String applianceId, String serviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("appliance_appliance_id", applianceId);
        bundle.putString("appliance_service_id", serviceId);
        ((BaseActivity) context).openActivity(DeviceTouchActivity.class, bundle);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_device_touch);
    }

    @Override
    protected void initViews() {
        initToolbar();
        toolbar.setNavigationIcon(R.mipmap.icon_return);
        stateText = (TextView) findViewById(R.id.tv_state);
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            applianceId = extras.getString("appliance_appliance_id", "");
            serviceId = extras.getString("appliance_service_id", "");
        }
        // showAppliance has already called finish() when this fails, so the toast only explains
        // the closing screen.
        if (!showAppliance()) {
            ToastUtils.show(R.string.msg_setup_fail);
            return;
        }
        // Only a lightbulb gets the palettes; other appliances show just their name and state.
        if (appliance.getServiceType().contains(AwsAppliance.DEVICE_SERVICE_TYPE_LIGHTBULB)) {
            ArrayList<BaseFragment> fragments = new ArrayList<>();
            fragments.add(ColorPickerFragment.newInstance(appliance, 0));
            fragments.add(ColorPickerFragment.newInstance(appliance, 1));
            fragments.add(ColorPhotoFragment.newInstance(appliance, 0));
            ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
            // Titles pair with fragments by position: the ColorPickerFragment pages with indexes 0
            // and 1 go under colour and white light, then ColorPhotoFragment goes under photos.
            pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, Arrays.asList(
                    getString(R.string.color), getString(R.string.white_light), getString(R.string.photos))));
            ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(pager);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the details screen: shows a new name, or closes when the device was removed.
        if (appliance != null) {
            // Skipped when initData found no appliance, since the screen is already closing then.
            showAppliance();
        }
    }

    /**
     * Reads the appliance from DeviceManager and shows its name and state; closes the screen when
     * it is gone.
     */
    private boolean showAppliance() {
        DeviceEntityForNew device = DeviceManager.getInstance().getDevice(applianceId);
        // A missing device and a missing service on that device both end in null here.
        appliance = device == null ? null : device.getAppliance(serviceId);
        if (appliance == null) {
            finish();
            return false;
        }
        int outlets = 0;
        // Counts outlet services across the whole device. For example, a strip with two outlet
        // services and a light gives 2, so multiOutlet is true.
        for (AwsAppliance each : device.getAppliances()) {
            outlets += each.getServiceType().contains(AwsAppliance.DEVICE_SERVICE_TYPE_OUTLET) ? 1 : 0;
        }
        multiOutlet = outlets > 1;
        setToolbarTitle(appliance.getDeviceName(), getColorById(R.color.white));
        // No response is checked first, so an unreachable appliance never shows on or off.
        stateText.setText(appliance.getState() == AwsAppliance.STATE_NO_RESPONSE ? R.string.no_response
                : appliance.isBoolValue() ? R.string.on : R.string.off);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_touch, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.details) {
            if (multiOutlet) {
                DeviceDetailsForOutletActivity.start(this, applianceId, serviceId);
            } else {
                DeviceDetailsActivity.start(this, applianceId, serviceId);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
