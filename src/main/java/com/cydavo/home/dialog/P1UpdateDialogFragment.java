/*
 * Runs an over-the-air firmware update in a dialog the user cannot cancel once it starts. After
 * the user confirms, it downloads the firmware file into the app's cache directory, finds the
 * device on the local network by browsing "_hap._tcp." services, and then sends the downloaded
 * file to the device's host address. A round bar shows progress: download updates fill it up to
 * 93, and fixed steps of 95, 98 and 100 mark download done, device found and upgrade success.
 * setUpgradeInfo and setCallback must be called before showing. onDestroy stops discovery,
 * releases both tasks and clears activity, and every async callback checks activity before
 * touching the UI.
 */
package com.cydavo.home.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.net.nsd.NsdServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.network.FileTransferTask;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.home.network.ServiceDiscovery;
import com.cydavo.home.util.AppUtils;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.home.widget.RoundProgressBar;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.umeng.Analytics;

import java.io.File;

public class P1UpdateDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "P1UpdateDialogFragment";

    private LinearLayout detailLayout;
    private LinearLayout progressLayout;

    private RoundProgressBar progressBar;
    private TextView progressText;

    private String fwUrl;
    private String fwVersion;
    private String hostname;
    private String updateMsg = "";
    private String model = "";
    private BaseActivity activity;
    private ServiceDiscovery browser;
    private FileTransferTask downloadTask;
    private FileTransferTask upgradeTask;

    private String deviceId;
    private String serial;

    private String firmwarePath;
    private String fileName;
    private UpdateCallback callback;

    /**
     * Packs version, download URL and hostname into the arguments Bundle so onCreate can read them
     * back; model, message and ids arrive separately through setUpgradeInfo.
     */
    public static P1UpdateDialogFragment newInstance(String fwVersion, String fwUrl, String hostName) {
        P1UpdateDialogFragment fragment = new P1UpdateDialogFragment();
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
        // The cast means the host must be a BaseActivity; the reference is dropped in onDestroy so
        // late callbacks can detect destruction.
        activity = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fwUrl = getArguments().getString("device_fw_url", "");
        fwVersion = getArguments().getString("device_fw_version", "");
        hostname = getArguments().getString("device_hostname", "");
        browser = null;
        // Keeps the text after the last separator as the local file name, e.g. "a/b/fw.bin" gives
        // "fw.bin"; with no separator, lastIndexOf returns -1 and the whole URL is used.
        fileName = fwUrl.substring(fwUrl.lastIndexOf(File.separatorChar) + 1);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_update_p1, null, false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        /** init all views */
        detailLayout = (LinearLayout) view.findViewById(R.id.ll_update_detail);
        TextView updateVersion = (TextView) view.findViewById(R.id.tv_update_version);
        TextView updateMessage = (TextView) view.findViewById(R.id.tv_update_msg);
        TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
        TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);

        progressLayout = (LinearLayout) view.findViewById(R.id.ll_update_progress);
        progressBar = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);

        progressText = (TextView) view.findViewById(R.id.tv_updating_mag);

        progressBar.setProgress(0);
        // model and fwVersion are read only here, so setUpgradeInfo must run before the dialog is
        // shown or the header shows an empty model.
        updateVersion.setText("(" + getResources().getString(R.string.model) + model + "  " +
                getResources().getString(R.string.version) + fwVersion + ")");
        updateMessage.setText(updateMsg);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Back is consumed by returning true, and touch-outside is off, so neither can close the
        // dialog while a download or upgrade runs.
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
                Analytics.onEvent(activity, "ota_start_p1");
                // Swaps the details panel for the progress panel before the download starts.
                detailLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                progressText.setText(R.string.downloading);
                //retrieve firmware path
                firmwarePath = AppUtils.getCacheDirPath(activity);
                //download firmware file
                downloadTask = new FileTransferTask(100);
                downloadTask.setCallback(downloadListener);
                downloadTask.setProgressListener(progressListener);
                // Arguments are source URL, destination directory and file name; the upgrade step
                // later reads the same firmwarePath and fileName, so both must stay unchanged
                // until it finishes.
                downloadTask.execute(fwUrl, firmwarePath, fileName);
                break;
        }
    }

    HttpPostTask.ResponseCallback downloadListener = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int resultCode, String result) {

            // activity is nulled in onDestroy, so a result that arrives after destruction is
            // dropped instead of touching released views.
            if (activity == null) {
                return;
            }
            if (resultCode == 200) {
                Analytics.onEvent(activity, "ota_download_success_p1");
                progressText.setText(R.string.updating);
                progressBar.setProgress(95);
                // 95 marks the download as complete; device lookup and the transfer to the device
                // follow in startUpgrade.
                startUpgrade();
            } else {
                // dismissAllowingStateLoss is used because the result arrives asynchronously,
                // possibly after the host has saved its state, when a plain dismiss would throw.
                dismissAllowingStateLoss();
                ToastUtils.show(getString(R.string.download_failed));

            }
        }
    };

    FileTransferTask.ProgressListener progressListener = new FileTransferTask.ProgressListener() {
        @Override
        public void onProgress(String progress) {
            // Progress arrives as a decimal string. Values of 94 and above are ignored so the bar
            // never passes the 95 set when the download completes: for example, "93" is shown and
            // "99" is skipped.
            int progressValue = Integer.parseInt(progress);

            if (progressValue >= 94)
                return;
            progressBar.setProgress(Integer.parseInt(progress));
        }
    };
    private interface DeviceFinderCallback {
        public void onDeviceFound(NsdServiceInfo service);

        public void onTimeout();
    }

    private void startUpgrade() {
        // The device has 30000 ms (30 s) to appear on the network before onTimeout closes the
        // dialog with a failure message.
        findDevice(hostname, new DeviceFinderCallback() {
            @Override
            public void onDeviceFound(NsdServiceInfo service) {
                progressBar.setProgress(98);
                HttpPostTask.ResponseCallback upgradeListener = new HttpPostTask.ResponseCallback() {
                    @Override
                    public void onResult(int resultCode, String result) {
                        if (activity == null)
                            return;
                        // The dialog is closed before the outcome is reported, on success and
                        // failure alike.
                        dismissAllowingStateLoss();
                        if (resultCode == 200) {
                            Analytics.onEvent(activity, "ota_upgrade_success_p1");
                            progressBar.setProgress(100);
                            ToastUtils.show(R.string.update_success);
                            // callback is called without a null check, so setCallback must have
                            // run before the user confirms.
                            callback.onUpgradeDone();
                        } else {
                            ToastUtils.show(R.string.update_failed);

                        }
                    }
                };
                upgradeTask = new FileTransferTask(110);
                upgradeTask.setCallback(upgradeListener);
                // The device is addressed by the IP of the discovered service, and the file sent
                // is the one the download wrote to firmwarePath and fileName.
                upgradeTask.execute(service.getHost().getHostAddress(), firmwarePath, fileName);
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

    private void findDevice(String serviceName, final DeviceFinderCallback finderCallback, int timeout) {
        // new Handler() binds to the looper of the thread that calls findDevice, so the timeout
        // runnable runs there; it is posted before any lookup starts.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finderCallback.onTimeout();
            }
        }, timeout);

        // A browser from an earlier search is reused by looking up serviceName among its collected
        // services; if the name is absent, nothing more happens here and the timeout is left to
        // fire.
        if (browser != null) {

            NsdServiceInfo serviceInfo = browser.getServices().get(serviceName);
            if (serviceInfo != null) {
                handler.removeMessages(0);
                finderCallback.onDeviceFound(serviceInfo);
                browser.stopServiceDiscovery();
            }
        } else {
            // The listener does not compare against serviceName. It picks a name pattern by model:
            // O1US, LS1, LB1 and O1EU each have their own, and any other model, including the
            // default empty string, uses the first pattern.
            browser = new ServiceDiscovery(activity, serviceName, new ServiceDiscovery.ServiceListener() {
                // searching lets only the first matching service through, and that match stops
                // discovery, so later reports are ignored.
                boolean searching = true;

                @Override
                public void onServiceFound(NsdServiceInfo serviceInfo) {
                    String regexServiceName = "Koogeek-P1.*";
                    if(model.equals("O1US")){
                        regexServiceName = "Koogeek-O1.*";
                    }
                    else if(model.equals("LS1")){
                        regexServiceName = "Koogeek-LS1.*";
                    }
                    else if(model.equals("LB1")){
                        regexServiceName = "Koogeek-LB1.*";
                    }
                    else if(model.equals("O1EU")){
                        regexServiceName = "Koogeek-O1EU.*";
                    }
                    if (NetworkUtils.matches(serviceInfo.getServiceName(), regexServiceName) && searching) {
                        searching = false;
                        browser.stopServiceDiscovery();
                        handler.removeMessages(0);
                        finderCallback.onDeviceFound(serviceInfo);
                    }
                }
            });
            // Results arrive through onServiceFound above, possibly several times before a name
            // matches.
            browser.startServiceDiscovery("_hap._tcp.");
        }
    }

    /**
     * model selects both the header text and the service-name pattern used in findDevice, so this
     * must run before the dialog is shown.
     */
    public void setUpgradeInfo(String model, String msg, String deviceId, String serial) {
        this.model = model;
        this.updateMsg = msg;
        this.deviceId = deviceId;
        this.serial = serial;
    }

    @Override
    public void onDestroy() {
        // Stops discovery and releases both transfer tasks, then clears activity so callbacks that
        // arrive late return early.
        super.onDestroy();
        if (browser != null) {
            browser.stopServiceDiscovery();
            browser = null;
        }
        if (downloadTask != null) {
            downloadTask.release();
        }
        if (upgradeTask != null) {
            upgradeTask.release();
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
