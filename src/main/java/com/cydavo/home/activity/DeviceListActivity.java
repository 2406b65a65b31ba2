/*
 * Lists the device models the app can bind and makes sure Wi-Fi is switched on first. Ten fixed
 * tiles are built in memory and shown in a two-column grid. The activity registers with the
 * DeviceManager singleton in initData and unregisters in onDestroy. While registered, a device
 * registration report closes the list even if later binding screens are on top of it. The other
 * two listener callbacks do nothing.
 */
package com.cydavo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cydavo.home.R;
import com.cydavo.home.activity.adapter.DeviceAdapter;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntity;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.umeng.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of supported device models. Picking a model starts the binding flow at ImportantP1Activity
 * for the models it has a notice for, else at PowerP2Activity, with its type code. The last tile
 * opens a separate app instead.
 */
public class DeviceListActivity extends BaseActivity implements DeviceListener {

    private static final String TAG = "DeviceListActivity";

    private RecyclerView recyclerView;
    private DeviceAdapter adapter;
    private WifiManager wifiManager;
    private int selectedIndex = -1;

    /**
     * List order is grid order, and the adapter is built on this same list.
     */
    private List<DeviceEntity> deviceList = new ArrayList<>();

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_add_device);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.rv_devices);
    }

    @Override
    public void initData() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // This only asks for Wi-Fi to be switched on and does not wait for it to connect.
        if (!wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);
        addDefaultDevices();
        setupRecyclerView();
        // The listener is added last and stays until onDestroy. A registration reported while
        // later binding screens are on top therefore still closes this list.
        DeviceManager.getInstance().addListener(this);
    }

    /**
     * Appends the ten tiles in display order, ending with the "more" tile. A new model that needs
     * the notice screen must also be added to the type check in the click handler and to
     * ImportantP1Activity.
     */
    private void addDefaultDevices(){
        DeviceEntity pw1eui = new DeviceEntity();
        pw1eui.setDeviceName("Koogeek-P2");
        pw1eui.setDeviceRes(R.mipmap.ic_p2);
        pw1eui.setType(DeviceEntity.TYPE_DEVICE_P2);
        deviceList.add(pw1eui);

        DeviceEntity pw1us = new DeviceEntity();
        pw1us.setDeviceName("Koogeek-P1");
        pw1us.setDeviceRes(R.mipmap.ic_p1);
        pw1us.setType(DeviceEntity.TYPE_DEVICE_P1);
        deviceList.add(pw1us);

        DeviceEntity pw1eu = new DeviceEntity();
        pw1eu.setDeviceName("Koogeek-P1EU");
        pw1eu.setDeviceRes(R.mipmap.ic_p1ue);
        pw1eu.setType(DeviceEntity.TYPE_DEVICE_P1EU);
        deviceList.add(pw1eu);

        DeviceEntity oo1us = new DeviceEntity();
        oo1us.setDeviceName("Koogeek-O1US");
        oo1us.setDeviceRes(R.mipmap.ic_o1us);
        oo1us.setType(DeviceEntity.TYPE_DEVICE_O1US);
        deviceList.add(oo1us);

        DeviceEntity wls1 = new DeviceEntity();
        wls1.setDeviceName("Koogeek-LS1");
        wls1.setDeviceRes(R.mipmap.ic_ls1);
        wls1.setType(DeviceEntity.TYPE_DEVICE_LS1);
        deviceList.add(wls1);

        DeviceEntity wlb1 = new DeviceEntity();
        wlb1.setDeviceName("Koogeek-LB1");
        wlb1.setDeviceRes(R.mipmap.ic_lb11);
        wlb1.setType(DeviceEntity.TYPE_DEVICE_LB1);
        deviceList.add(wlb1);

        DeviceEntity wpo1 = new DeviceEntity();
        wpo1.setDeviceName("Koogeek-O1EU");
        wpo1.setDeviceRes(R.mipmap.ic_o1eu);
        wpo1.setType(DeviceEntity.TYPE_DEVICE_O1EU);
        deviceList.add(wpo1);

        DeviceEntity lb2eu = new DeviceEntity();
        lb2eu.setDeviceName("Koogeek-LB2");
        lb2eu.setDeviceRes(R.mipmap.ic_lb2eu);
        lb2eu.setType(DeviceEntity.TYPE_DEVICE_LB2);
        deviceList.add(lb2eu);

        DeviceEntity dm02cn = new DeviceEntity();
        dm02cn.setDeviceName("Koogeek-DM02CN");
        dm02cn.setDeviceRes(R.mipmap.ic_dm02cn);
        dm02cn.setType(DeviceEntity.TYPE_DEVICE_DM02CN);
        deviceList.add(dm02cn);

        // The "more" tile has an empty name and is recognised only by its type when clicked.
        DeviceEntity otherDev = new DeviceEntity();
        otherDev.setDeviceName("");
        otherDev.setDeviceRes(R.mipmap.ic_other);
        otherDev.setType(DeviceEntity.TYPE_DEVICE_MORE);
        deviceList.add(otherDev);
    }

    private void setupRecyclerView() {
        adapter = new DeviceAdapter(this, deviceList);
        // Two columns, so the ten tiles fill five rows.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        // The list is never changed after setup, so a fixed size holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The type is read from the adapter at the clicked position, so it matches
                // deviceList's order.
                int type = ((DeviceEntity) adapter.getItem(position)).getType();
                if (type == DeviceEntity.TYPE_DEVICE_MORE) {
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity on this device, which sends the user to the store instead.
                    Intent LaunchIntent = getPackageManager()
                            .getLaunchIntentForPackage("com.koogeek.homelife");
                    if (LaunchIntent == null) {
                        openPlayStore("com.koogeek.homelife");
                    } else {
                        startActivity(LaunchIntent);
                    }
                } else if (type == DeviceEntity.TYPE_DEVICE_P1 || type == DeviceEntity.TYPE_DEVICE_P1EU || type == DeviceEntity.TYPE_DEVICE_O1US || type == DeviceEntity.TYPE_DEVICE_LB1 || type == DeviceEntity.TYPE_DEVICE_O1EU) {
                    startActivity(new Intent(DeviceListActivity.this, ImportantP1Activity.class)
                            .putExtra("device_type", type));
                } else {
                    // On this direct path the step-1 event is logged here. On the notice path the
                    // same event is logged when that screen's Next is pressed.
                    Analytics.onEvent(DeviceListActivity.this, "bind_step1_next");
                    PowerP2Activity.launch(DeviceListActivity.this, type);
                }
            }
        });
    }

    /**
     * Opens the store page for a package. It tries the Play Store app first, then the web page,
     * and shows a failure toast if either launch throws.
     */
    public void openPlayStore(String PackageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + PackageName);
            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Pinning the package makes resolveActivity return null when the Play Store app is not
            // installed, which selects the web fallback.
            playStoreIntent.setPackage("com.android.vending");
            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (playStoreIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(playStoreIntent);
            } else {
                // The web URL is opened by whatever handles ACTION_VIEW. If nothing does, the
                // exception is caught below.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageName)));
            }
        } catch (Exception e) {
            ToastUtils.show(R.string.failed);
        }
    }

    private void styleToolbar() {
        //toolbar shut icon
        toolbar.setNavigationIcon(R.mipmap.ic_shut);
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onDestroy() {
        DeviceManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDeviceAmazonConnectedFail(String name) {

    }

    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        // A registered device closes the device list.
        finish();
    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> results) {

    }
}
