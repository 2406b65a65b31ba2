/*
 * Shows the progress of pairing a new device. The activity creates a DeviceBindPresenter with
 * itself as the ControlView, and the presenter's callbacks move a progress ring, write error text
 * and tick four step labels. A Wi-Fi receiver forwards each connected state to the presenter's
 * onNetworkChanged. A reported failure goes through showToast, which opens BindFailActivity once
 * and closes this screen. The finishing flag is shared by showToast, the receiver and onDestroy,
 * and it stops any of them acting after the flow has ended.
 */
package com.cydavo.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.presenter.DeviceBindPresenter;
import com.cydavo.home.presenter.view.ControlView;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.home.widget.circleprogress.CircleProgressView;
import com.cydavo.ttutil.ToastUtils;

public class BindingDeviceActivityForNew extends BaseActivity implements ControlView {

    private CircleProgressView progressView;
    private TextView sendSsidText;
    private TextView devFindText;
    private TextView bindSuccessText;
    private TextView deviceInitText;
    private TextView progressText;

    /**
     * Set by the first failure report or by onDestroy, and never cleared. It keeps showToast from
     * launching the failure screen twice, and it makes the receiver drop broadcasts after
     * teardown.
     */
    private boolean finishing;
    private DeviceBindPresenter presenter;
    private WifiStateReceiver wifiReceiver;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_bind_device_for_new);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        progressText = (TextView) findViewById(R.id.tv_progress);

        progressView = (CircleProgressView) findViewById(R.id.circle_progress_view);
        int color_9 = NetworkUtils.getColor(this, R.color.gray_9);
        int color_3 = NetworkUtils.getColor(this, R.color.gray_3);
        int color_blue = NetworkUtils.getColor(this, R.color.blue_29a7ff);

        progressView.setBarColor(color_blue);
        progressView.setSpinBarColor(color_blue);
        progressView.setTextColor(color_3);
        progressView.setUnitColor(color_3);
        // The rim reuses gray_9's red, green and blue with alpha 51 of 255, which is about 20%
        // opacity.
        progressView.setRimColor(Color.argb(51, Color.red(color_9), Color.green(color_9), Color.blue(color_9)));
        progressView.setValueInterpolator(new LinearInterpolator());

        sendSsidText = (TextView) findViewById(R.id.tv_send_ssid);
        devFindText = (TextView) findViewById(R.id.tv_dev_find);
        bindSuccessText = (TextView) findViewById(R.id.tv_bind_success);
        deviceInitText = (TextView) findViewById(R.id.tv_device_init);
    }

    private void styleToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_return);
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initData() {
        // The receiver is registered before the presenter exists, but onReceive checks for a
        // connected state and then uses the presenter. Network-state broadcasts are sticky, so a
        // connection already in place is also delivered after registering.
        registerWifiReceiver();
        initPresenter();
    }

    private void registerWifiReceiver() {
        wifiReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    private void initPresenter(){
        // The activity is passed twice, and the presenter reports back through the ControlView
        // overrides below.
        presenter = new DeviceBindPresenter(this,this);
        presenter.startPairing();
    }

    @Override
    public void showError(String error) {
        // An error only replaces the progress label and the flow goes on; only showToast ends it.
        progressText.setText(error);
    }

    @Override
    public void showProgress(float val,int time) {
        // The value and the time are handed to the ring unchanged, and the ring animates from its
        // current value.
        progressView.setValueAnimated(val,time);
    }


    @Override
    public void showLoading() {
        // Each of these four callbacks greys one step label and gives it the checked drawable. The
        // steps are send SSID, device found, bind success and device init, and nothing here
        // unchecks them.
        sendSsidText.setTextColor(getResources().getColor(R.color.gray_6));
        NetworkUtils.setCheckedDrawable(this,sendSsidText,R.mipmap.blue_checkbox_checked);
    }

    @Override
    public void hideLoading() {
        devFindText.setTextColor(getResources().getColor(R.color.gray_6));
        NetworkUtils.setCheckedDrawable(this,devFindText,R.mipmap.blue_checkbox_checked);
    }

    @Override
    public void showEmpty() {
        bindSuccessText.setTextColor(getResources().getColor(R.color.gray_6));
        NetworkUtils.setCheckedDrawable(this,bindSuccessText,R.mipmap.blue_checkbox_checked);
    }

    @Override
    public void navigateBack() {
        deviceInitText.setTextColor(getResources().getColor(R.color.gray_6));
        NetworkUtils.setCheckedDrawable(this,deviceInitText,R.mipmap.blue_checkbox_checked);
    }

    @Override
    public void showToast(String msg) {
        // A null or empty message falls back to the generic setup-failure text.
        if (TextUtils.isEmpty(msg)) {
            msg = getResString(R.string.msg_setup_fail);
        }

        // The fallback is applied first, but only the first failure report, and none after
        // onDestroy, gets past this guard.
        if (finishing) {
            return;
        }
        finishing = true;
        ToastUtils.show(msg);
        // The device type comes from this activity's own intent, defaulting to 0, and is forwarded
        // so the failure screen knows the model.
        BindFailActivity.start(this, getIntent().getIntExtra("device_type", 0));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back ends pairing and reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before unregistering, so a broadcast already queued is ignored by
        // onReceive.
        finishing = true;
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        if(presenter !=null){
            // Released after the receiver is gone, so onNetworkChanged cannot reach a released
            // presenter from here.
            presenter.detachView();
        }
        super.onDestroy();
    }

    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is checked before anything else, so nothing reaches the presenter once the
            // activity is closing or destroyed.
            if (finishing || intent == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                // The extra can be absent, in which case info is null and the broadcast is
                // ignored.
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a connected state is forwarded; connecting and disconnected states are
                // dropped. Each connected broadcast calls onNetworkChanged again, so it can run
                // more than once.
                if (info != null && info.isConnected()) {
                    presenter.onNetworkChanged();
                }
            }
        }
    }
}
