/*
 * Scans nearby Wi‑Fi networks for the setup network of the device type in the launching intent,
 * then hands the chosen network to the binding screen. initData turns the type into an SSID
 * regular expression, builds the grid, registers a scan-results receiver and starts a scan. Each
 * results broadcast runs filterScanResults, which scans again on no match, binds at once on a
 * single match and lists several matches for the user to tap. The resumed flag keeps results from
 * being acted on while the screen is not in front, and a registration report from DeviceManager
 * closes the screen.
 */
package com.cydavo.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.activity.adapter.ScanDeviceAdapter;
import com.cydavo.home.usercenter.adapter.ListPaddingDecoration;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.umeng.Analytics;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import com.cydavo.home.entities.DeviceEntity;

/**
 * 扫描SSID列表
 */

public class ScanDeviceListActivity extends BaseActivity implements View.OnClickListener, DeviceListener {

    WifiManager wifiManager;

    private RecyclerView recyclerView;
    private MaterialProgressBar progressBar;
    private TextView scanText;


    private ScanDeviceAdapter adapter;

    /**
     * True only between onResume and onPause; results that arrive while it is false stop the
     * spinner and offer a manual rescan instead of binding.
     */
    private boolean resumed;

    /**
     * Registered in initData and unregistered in onDestroy; the null check there covers a destroy
     * that happens before initData ran.
     */
    private ScanResultReceiver scanReceiver;
    private int deviceType;
    /**
     * Regular expression matched against each SSID; stays null when the device type matches none
     * of the branches in parseIntent.
     */
    private String ssidPattern;

    @Override
    public void initData() {
        // parseIntent runs before the receiver and scan start, so ssidPattern is set when the
        // first results arrive; setupAdapter uses recyclerView, so initViews must already have
        // run.
        parseIntent();
        setupAdapter();

        // The receiver is registered before startScan so that the results broadcast of this first
        // scan is not missed.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        scanReceiver = new ScanResultReceiver();
        registerReceiver(scanReceiver, intentFilter);
        wifiManager.startScan();
        // Registered so onDeviceRegisterReport can close this screen; removed again in onDestroy.
        DeviceManager.getInstance().addListener(this);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceType = intent.getIntExtra("device_type", 0);
        }

        //ssid不是完全匹配,正则表达式
        if (deviceType == DeviceEntity.TYPE_DEVICE_P2) {
            ssidPattern = "Koogeek-P2.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_P1) {
            ssidPattern = "Koogeek-P1.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_P1EU) {
            ssidPattern = "Koogeek-P1.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_O1US) {
            ssidPattern = "Koogeek-O1.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LS1) {
            ssidPattern = "Koogeek-LS1.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LB1) {
            ssidPattern = "Koogeek-LB1.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_O1EU) {
            ssidPattern = "Koogeek-O1EU.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LB3) {
            // This pattern accepts any SSID with the shared prefix, so networks of other device
            // types also match for this type.
            ssidPattern = "Koogeek-.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LB2) {
            ssidPattern = "Koogeek-LB2.*";
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_DM02CN) {
            // The group accepts three spellings of the prefix: one with a space before DM2 and two
            // hyphenated forms.
            ssidPattern = "Koogeek( DM2|-DM02CN|-DM2).*";
        }
    }

    private void setupAdapter() {
        // Starts empty; filterScanResults fills it only when more than one network matches.
        adapter = new ScanDeviceAdapter(this, new ArrayList<>());
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListPaddingDecoration(12));
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            // The item at the tapped position is a ScanResult, because adapter.setData is only
            // ever given ScanResult lists.
            @Override
            public void onItemClick(View view, int position) {
                //绑定设备
                bindDevice((ScanResult) adapter.getItem(position));
            }
        });
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_scan_device_list);
    }

    @Override
    protected void initViews() {
        progressBar = (MaterialProgressBar) findViewById(R.id.pb_loading);
        recyclerView = (RecyclerView) findViewById(R.id.rv_devices);
        scanText = (TextView) findViewById(R.id.tv_scan);
    }

    @Override
    protected void initListeners() {
        progressBar.setOnClickListener(this);
        scanText.setOnClickListener(this);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_accessory).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
        DeviceManager.getInstance().removeListener(this);
    }

    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        // A registered device closes the scan screen.
        finish();
    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> appliances) {
    }

    @Override
    public void onDeviceAmazonConnectedFail(String message) {
    }

    class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    // While paused, results are discarded and the rescan text is shown, so the
                    // user starts the next scan by tapping it after returning.
                    if (!resumed) {
                        progressBar.setVisibility(View.GONE);
                        scanText.setVisibility(View.VISIBLE);
                        break;
                    }
                    filterScanResults();
                    break;
            }
        }
    }

    private void filterScanResults() {
        List<ScanResult> scanResults = wifiManager.getScanResults();
        List<ScanResult> newScanResults = new ArrayList<>();
        for (ScanResult result : scanResults) {
            if (NetworkUtils.matches(result.SSID, ssidPattern)) {
                newScanResults.add(result);
            }
        }

        // No match starts another scan and keeps the spinner showing, so scanning repeats until a
        // matching network appears or the screen is paused; for example, results "Home" and
        // "Office" match no pattern and trigger restartScan.
        if (newScanResults.size() == 0) {
            restartScan();
        } else if (newScanResults.size() == 1) {
            progressBar.setVisibility(View.GONE);
            scanText.setVisibility(View.VISIBLE);
            //直接配对
            bindDevice(newScanResults.get(0));
        } else {
            // Several matches replace the grid contents; binding then waits for a tap.
            progressBar.setVisibility(View.GONE);
            scanText.setVisibility(View.VISIBLE);
            //显示列表
            adapter.setData(newScanResults);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_scan:
                //重新搜索
                restartScan();
                break;
            case R.id.tv_accessory:
                openActivity(AccessoryNotShownActivity.class, null);
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void restartScan() {
        // Shows the spinner and hides the rescan text before scanning; the next results broadcast
        // reverses this unless nothing matches again.
        progressBar.setVisibility(View.VISIBLE);
        scanText.setVisibility(View.GONE);
        wifiManager.startScan();
    }


    private void bindDevice(ScanResult scanResult) {
        // Only the P1 and P2 types log an analytics event when binding starts.
        if (deviceType == DeviceEntity.TYPE_DEVICE_P1) {
            Analytics.onEvent(this, "bind_start_p1");
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_P2) {
            Analytics.onEvent(this, "bind_start_p2");
        }

        Intent intent = getIntent();
        Intent newIntent = new Intent(this, BindingDeviceActivityForNew.class);
        // Every extra that launched this screen, including device_type, is forwarded so the
        // binding screen gets the same setup parameters, with the ScanResult added under its own
        // key.
        if (intent.getExtras() != null) {
            newIntent.putExtras(intent.getExtras());
        }
        newIntent.putExtra("EXTRA_DEVICE_SR", scanResult);
        startActivity(newIntent);
        // Finishing here removes the scan screen from the back stack, so going back from binding
        // does not return to it.
        finish();
    }
}
