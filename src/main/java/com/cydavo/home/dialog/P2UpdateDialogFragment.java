/*
 * Runs a firmware update in which the device receives the firmware URL rather than a file. After
 * confirmation it finds the device on the local network by browsing "_hap._tcp." services, then
 * posts the firmware URL to the device's address through an HttpPostTask. Progress shows only as
 * status text, moving from address lookup to updating. On success it sets a share flag in
 * preferences, then for model "P2" opens the guide screen and finishes the host activity; for any
 * other model it calls UpdateCallback. onDestroy clears activity, and async callbacks check it
 * before touching the UI.
 */
package com.cydavo.home.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.activity.OtaGuideP2Activity;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.home.network.ServiceDiscovery;
import com.cydavo.ttutil.PreferenceUtils;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.umeng.Analytics;

public class P2UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    private LinearLayout detailLayout;
    private LinearLayout updatingLayout;
    private TextView updatingText;

    private String fwUrl;
    private String fwVersion;
    private String hostname;
    private String updateMsg = "";
    private String model = "";
    private BaseActivity activity;
    private ServiceDiscovery browser;
    private HttpPostTask uploadTask;

    private String shareKey;
    private UpdateCallback callback;

    /**
     * Stores version, URL and hostname in the arguments Bundle for onCreate; model, message and
     * share key come through setUpgradeInfo.
     */
    public static P2UpdateDialogFragment newInstance(String fwVersion, String fwUrl, String hostName) {
        P2UpdateDialogFragment fragment = new P2UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putString("device_fw_version", fwVersion);
        args.putString("device_fw_url", fwUrl);
        args.putString("device_hostname", hostName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fwUrl = getArguments().getString("device_fw_url", "");
        fwVersion = getArguments().getString("device_fw_version", "");
        hostname = getArguments().getString("device_hostname", "");
        // browser starts null on every creation, so the first findDevice always builds a new
        // discovery.
        browser = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_update, null, false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        /** init all views */
        detailLayout = (LinearLayout) view.findViewById(R.id.ll_update_detail);
        TextView updateVersion = (TextView) view.findViewById(R.id.tv_update_version);
        TextView updateMessage = (TextView) view.findViewById(R.id.tv_update_msg);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);

        updatingLayout = (LinearLayout) view.findViewById(R.id.ll_updating_hint);
        updatingText = (TextView) view.findViewById(R.id.tv_updating_mag);

        // model and fwVersion are read only here, so setUpgradeInfo must come before the dialog is
        // shown.
        updateVersion.setText("(" + getResources().getString(R.string.model) + model + "  " +
                getResources().getString(R.string.version) + fwVersion + ")");
        updateMessage.setText(updateMsg);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Back is consumed and touch-outside is off, so the dialog cannot be closed by either
        // while the update is in progress.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                detailLayout.setVisibility(View.GONE);
                updatingLayout.setVisibility(View.VISIBLE);
                Analytics.onEvent(activity, "ota_start_p2");
                // The status panel replaces the details panel before the network search begins.
                startUpgrade();
                break;
        }
    }

    private void startUpgrade() {
        updatingText.setText(R.string.retrieve_ip);
        // Waits up to 30000 ms (30 s) for the device before onTimeout closes the dialog with a
        // failure message.
        findDevice(hostname, new DeviceFinderCallback() {
            @Override
            public void onDeviceFound(NsdServiceInfo service) {
                updatingText.setText(R.string.update);
                // Task type depends on model: "LB2" or "DM02CN" gives 15, and any other model,
                // including the default empty string, gives 13.
                int taskType = (TextUtils.equals(model, "LB2") || TextUtils.equals(model, "DM02CN")) ? 15
                        : 13;
                uploadTask = new HttpPostTask(activity, taskType);
                uploadTask.setCallback(uploadListener);
                // Sends the IP taken from the resolved service host together with the firmware
                // URL.
                uploadTask.execute(service.getHost().getHostAddress(), fwUrl);
            }

            @Override
            public void onTimeout() {
                if (activity != null) {
                    dismissAllowingStateLoss();
                    ToastUtils.show(R.string.update_failed);
                }
            }
        }, 30000);

    }

    HttpPostTask.ResponseCallback uploadListener = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int resultCode, String result) {
            if (activity == null)
                return;

            // dismissAllowingStateLoss is used because the result arrives asynchronously, possibly
            // after the host has saved its state.
            dismissAllowingStateLoss();
            if (resultCode == 200) {
                Analytics.onEvent(activity, "ota_upgrade_completed_p2");
                // shareKey is set true in the "app_share" preferences on every successful upgrade,
                // before the model-specific follow-up.
                PreferenceUtils.putBoolean(activity, "app_share", shareKey, true);
                // 如果是P2
                if (TextUtils.equals(model, "P2")) {
                    // For P2 the guide screen replaces the host activity, and UpdateCallback is
                    // not called.
                    activity.openActivity(OtaGuideP2Activity.class, null);
                    activity.finish();
                } else {
                    // Other models report through callback, which is called without a null check,
                    // so setCallback must have run first.
                    callback.onUpgradeDone();
                    ToastUtils.show(R.string.update_success);
                }
            } else {
                ToastUtils.show(R.string.update_failed);
            }
        }
    };

    private interface DeviceFinderCallback {
        void onDeviceFound(NsdServiceInfo service);

        void onTimeout();
    }

    private void findDevice(final String serviceName, final DeviceFinderCallback finderCallback, int timeout) {
        // The Handler binds to the caller's looper, and the timeout runnable is posted before any
        // lookup.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finderCallback.onTimeout();
            }
        }, timeout);

        if (browser != null) {

            // A reused browser is searched by exact serviceName; if the name is absent, nothing
            // more happens and the timeout runs.
            NsdServiceInfo serviceInfo = browser.getServices().get(serviceName);
            if (serviceInfo != null) {
                handler.removeMessages(0);
                finderCallback.onDeviceFound(serviceInfo);
            }
        } else {
            browser = new ServiceDiscovery(activity, serviceName, new ServiceDiscovery.ServiceListener() {
                boolean searching = true;

                @Override
                public void onServiceFound(NsdServiceInfo serviceInfo) {
                    // The hostname is used as a regular expression that must match the whole
                    // service name, and searching lets only the first match through; discovery
                    // keeps running until onDestroy stops it.
                    if (serviceInfo.getServiceName().matches(serviceName) && searching) {
                        searching = false;
                        handler.removeMessages(0);
                        finderCallback.onDeviceFound(serviceInfo);
                    }
                }
            });
            browser.startServiceDiscovery("_hap._tcp.");
        }
    }

    /**
     * model chooses the header text, the task type and the path taken after success; shareKey
     * names the preference flag set on success.
     */
    public void setUpgradeInfo(String model, String msg, String shareKey) {
        this.model = model;
        this.updateMsg = msg;
        this.shareKey = shareKey;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops discovery and releases the upload task, then nulls activity so late results are
        // dropped.
        if (browser != null) {
            browser.stopServiceDiscovery();
            browser = null;
        }
        if (uploadTask != null) {
            uploadTask.release();
        }
        activity = null;
    }

    public interface UpdateCallback {
        void onUpgradeDone();
    }

    public void setCallback(UpdateCallback callback) {
        this.callback = callback;
    }
}
