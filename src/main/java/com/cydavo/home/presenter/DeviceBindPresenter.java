/*
 * Binds a new device to the account by running a chain of steps through handler messages on the
 * main looper. It joins the device's open access point from the scan result passed in the intent,
 * hands the router SSID, auth, security and password to a WifiConfigTask, and switches back to the
 * router network. It then finds the device by mDNS and reads its info over HTTP. It registers the
 * device with the cloud and pushes the returned certificate to the device before opening the
 * naming screen. Network callbacks never touch the view directly; they post message codes, and
 * handleMessage turns each code into the next step. The steps share wifiState, hostAddress and the
 * device info fields, so they must run in the order the messages post them.
 */
package com.cydavo.home.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cydavo.home.R;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.activity.SetDeviceNameActivity;
import com.cydavo.home.api.DeviceApi;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.DeviceRequestEntity;
import com.cydavo.home.entities.responses.DeviceResponseEntity;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.NameListEntity;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.home.network.ServiceDiscovery;
import com.cydavo.home.network.WifiConfigTask;
import com.cydavo.home.presenter.base.BasePresenter;
import com.cydavo.home.presenter.view.ControlView;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.home.util.UiHandler;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.ttutil.log.Logger;
import com.cydavo.umeng.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.cydavo.home.entities.DeviceEntity;

/**
 * uiHandler is built on the main looper with this presenter as its callback, so every step in
 * handleMessage runs on the main thread.
 */
public class DeviceBindPresenter extends BasePresenter<ControlView> implements Handler.Callback {

    private static final String TAG = "DeviceBindPresenter";
    private final UiHandler uiHandler;
    private final ControlView controlView;
    private final WifiManager wifiManager;
    private final Context context;
    private int deviceType;
    private String routerSsid;
    private String routerPassword;
    private String routerSecurity;
    private String routerAuth;
    private int routerSecInt;

    /**
     * -1 means idle, 0 means connectDeviceAp is waiting to join the device network, and 1 means
     * connectCallback is waiting to rejoin the router; checkWifiConnected resets it to -1 on a
     * match, so each transition acts once.
     */
    private int wifiState = -1;
    private ScanResult scanResult;
    /**
     * Holds the scan SSID wrapped in double quotes, as WifiConfiguration expects; plainSsid is the
     * same name without the quotes and is what mDNS service names are matched against.
     */
    private String quotedSsid;
    private String plainSsid;
    private WifiConfigTask wifiTask;
    private ServiceDiscovery discoverer;
    /**
     * Holds the device's IP address from mDNS, with ":8080" appended for LB2 and DM02CN; it is the
     * target of both the device info task and the certificate task.
     */
    private String hostAddress;

    private ServiceDiscovery.ServiceListener nsdListener;

    private String deviceId;
    private String thing;
    private String version;
    private String model;
    private String serial;
    private String manufacturer;

    private HttpPostTask registerTask;
    private HttpPostTask certTask;

    /**
     * Filled from the cloud response in onRegisterSuccess and handed to the naming screen; the P2
     * path never sets it and opens the naming screen without it.
     */
    private ArrayList<NameListEntity> nameList;

    private int maxProgress = 100;
    private int progress = 0;
    /**
     * Counts one-second waits for the mDNS match; message 36 stops rescheduling itself at 90.
     */
    private int waitTicks = 0;

    /**
     * Set by stopProgress so pollProgress ignores any tick that still arrives.
     */
    private boolean stopped;

    public DeviceBindPresenter(Context context, ControlView controlView) {
        this.context = context;
        this.controlView = controlView;
        // The cast means the presenter must be built with an Activity context; the intent extras
        // are read before any step can run.
        readIntentExtras((Activity) context);
        uiHandler = new UiHandler(Looper.getMainLooper(), this);
        // Taken from the application context so that the long-lived system service does not hold a
        // reference to the Activity.
        wifiManager = (WifiManager) context
                .getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Message codes: 3 start mDNS, 4 device found, 5 register, 6 certificate installed, 7 show
     * empty state, 32 progress tick, 33 status tip, 34 open naming screen, 35 failure, 36 mDNS wait tick.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false lets the Handler also run its own handleMessage after this callback;
        // codes 1 and 2 are accepted and do nothing.
        switch (msg.what) {
            case 1:
            case 2:
                break;
            case 3:
                Logger.debug(TAG, "开启mdns");
                startMdnsDiscovery();
                controlView.showLoading();
                break;
            case 4:
                controlView.hideLoading();
                fetchDeviceInfo();
                break;
            case 5:
                // The registering tip goes through showError, the same view call used for every
                // status tip.
                controlView.showError(getStringRes(R.string.ty_add_device_reg_cloud));
                // P2 posts a form-encoded body whose reply goes to onRegisterResponse; every other
                // type goes through DeviceApi and onRegisterSuccess, and both paths end in
                // requestCertificate.
                if (deviceType == DeviceEntity.TYPE_DEVICE_P2) {
                    sendRegistration();
                } else {
                    registerDevice();
                }
                break;
            case 6:
                finishPairing();
                break;
            case 7:
                controlView.showEmpty();
                break;
            case 32:
                pollProgress();
                break;
            case 33:
                controlView.showError((String) msg.obj);
                break;
            case 34:
                if (deviceType == DeviceEntity.TYPE_DEVICE_P2) {
                    // The P2 naming screen gets only the device id and version, since this path
                    // never fills nameList.
                    SetDeviceNameActivity.startWithJson(context, deviceType, deviceId, version, "", 0, 0);
                } else {
                    int actionType = 0;
                    // Types 5, 6, 8, 9 and 10 are the light and switch types built in
                    // registerDevice; they open the naming screen with action type 1 instead of 0.
                    if (deviceType == DeviceEntity.TYPE_DEVICE_LS1
                            || deviceType == DeviceEntity.TYPE_DEVICE_LB1
                            || deviceType == DeviceEntity.TYPE_DEVICE_LB2
                            || deviceType == DeviceEntity.TYPE_DEVICE_LB3
                            || deviceType == DeviceEntity.TYPE_DEVICE_DM02CN) {
                        actionType = 1;
                    }
                    SetDeviceNameActivity.startWithList(context, deviceType, deviceId, version, nameList, actionType, 0);
                }
                ((Activity) context).finish();
                break;
            case 35:
                controlView.showToast((String) msg.obj);
                break;
            case 36:
                // wait up to 90 seconds for the device to show up via mDNS
                if (waitTicks < 90) {
                    waitTicks++;
                    uiHandler.sendEmptyMessageDelayed(36, 1000);
                } else {
                    // Message 35 only shows a toast; the progress ticker keeps running and fails
                    // separately when it runs out.
                    uiHandler.sendObjectMessage(35, getStringRes(R.string.wifi_no_connect));
                }
                break;
        }
        return false;
    }

    /**
     * Precondition: EXTRA_DEVICE_SR must carry the device's ScanResult, because connectDeviceAp
     * reads its SSID straight away.
     */
    private void readIntentExtras(Activity context) {
        Intent intent = context.getIntent();
        deviceType = intent.getIntExtra("device_type", 0);
        routerSsid = intent.getStringExtra("ROUTER_SSID");
        routerPassword = intent.getStringExtra("ROUTER_PWD");
        routerSecurity = intent.getStringExtra("ROUTER_SEC");
        routerAuth = intent.getStringExtra("ROUTER_AUTH");
        routerSecInt = intent.getIntExtra("router_sec_int", 0);
        scanResult = intent.getParcelableExtra("EXTRA_DEVICE_SR");
    }

    public void connectDeviceAp() {

        quotedSsid = "\"" + scanResult.SSID + "\"";
        // Strips only one leading and one trailing quote; for example, SSID AB-1 gives quotedSsid
        // "AB-1" and plainSsid AB-1.
        plainSsid = quotedSsid.replaceAll("^\"|\"$", "");
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        // KeyMgmt.NONE makes this an open network configuration with no password.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.disconnect();
        wifiManager.addNetwork(config);
        NetworkUtils.connectNetwork(config.SSID, wifiManager);
        // The state is set before reconnect so that the first network change event for the device
        // network can already match it.
        wifiState = 0;
        wifiManager.reconnect();
    }

    /**
     * Runs on every network change forwarded through onNetworkChanged, and compares the current
     * SSID with the network the current wifiState is waiting for.
     */
    private void checkWifiConnected() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info.getSSID().replaceAll("^\"|\"$", "");
        String goalSsid = quotedSsid.replaceAll("\"", "");
        Logger.debug(TAG, "NETWORK_STATE_CHANGED_ACTION ssid=" + ssid);
        // An empty SSID during a transition returns early and leaves wifiState as it is, so a
        // later event can still match.
        if (TextUtils.isEmpty(ssid)) {
            return;
        }
        if (wifiState == 0 && ssid.equals(goalSsid)) {
            // The state is cleared before the task starts, so repeated broadcasts for the same
            // network cannot start a second WifiConfigTask.
            wifiState = -1;
            Logger.info(TAG, String.format("ssid=%s sec=%s auth=%s", routerSsid, routerSecurity, routerAuth));
            wifiTask = new WifiConfigTask(deviceType);
            wifiTask.setCallback(connectCallback);
            // The task takes its arguments in the order SSID, auth, security, password.
            wifiTask.execute(routerSsid, routerAuth, routerSecurity, routerPassword);
            uiHandler.sendObjectMessage(33, getStringRes(R.string.bind_progress_tip2));
        } else if (wifiState == 1 && ssid.equals(routerSsid)) {
            wifiState = -1;
        }
    }

    /**
     * Starts the 90-tick wait first and then browses "_hap._tcp." services, passing the quoted
     * SSID as the name filter.
     */
    private void startMdnsDiscovery() {
        nsdListener = new ServiceDiscovery.ServiceListener() {
            // Makes sure only the first matching service posts message 4, so later rediscoveries
            // of the same device do not fetch its info again.
            boolean firstMatch = true;

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                String name = serviceInfo.getServiceName();
                Logger.debug(TAG, String.format("Compare %s==%s", name, plainSsid));
                // Pattern.quote makes the SSID a literal, so a name matches only if it equals
                // plainSsid exactly; for example, "AB.1" does not match a service named "ABX1".
                if (name.matches(Pattern.quote(plainSsid)) && firstMatch) {
                    // Cancels the wait ticker so the no-connection failure is not posted after a
                    // match.
                    uiHandler.removeMessages(36);
                    firstMatch = false;
                    hostAddress = serviceInfo.getHost()
                            .getHostAddress();
                    if(deviceType == DeviceEntity.TYPE_DEVICE_LB2
                            || deviceType == DeviceEntity.TYPE_DEVICE_DM02CN){
                        hostAddress = hostAddress + ":8080";//自定义端口
                    }
                    uiHandler.sendEmptyMessage(4);
                }
            }
        };
        uiHandler.sendEmptyMessage(36);
        discoverer = new ServiceDiscovery(context, Pattern.quote(plainSsid), nsdListener);
        discoverer.startServiceDiscovery("_hap._tcp.");
    }

    public void fetchDeviceInfo() {
        // The device info task runs against hostAddress, so it needs the mDNS match to have set
        // that field first.
        HttpPostTask task = new HttpPostTask(context, 11);
        task.setCallback(new HttpPostTask.ResponseCallback() {
            @Override
            public void onResult(int responseCode, String result) {
                // Any status other than 200 ends the bind with a setup failure toast; fields
                // missing from a 200 body become empty strings instead.
                if (responseCode == 200) {
                    Logger.info(TAG, result);
                    try {
                        JSONObject object = new JSONObject(result);
                        // Colons are dropped from the device id, for example AA:BB:CC becomes
                        // AABBCC. A body that does not parse ends the bind as a setup failure.
                        deviceId = object.optString("devid", "").replaceAll(":", "");
                        thing = object.optString("thing", "");
                        version = object.optString("version", "");
                        model = object.optString("model", "");
                        serial = object.optString("serial", "");
                        manufacturer = object.optString("manufacturer", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        uiHandler.sendObjectMessage(35, getStringRes(R.string.msg_setup_fail));
                        return;
                    }
                    uiHandler.sendEmptyMessage(5);
                } else {
                    Logger.error(TAG, "error status=" + responseCode);
                    uiHandler.sendObjectMessage(35, getStringRes(R.string.msg_setup_fail));
                }

            }
        });
        task.execute(hostAddress);
    }

    /**
     * Builds the cloud upload from the fetched device info and the account uuid, plus one name
     * entry per controllable service. O1US and O1EU get three outlets with app ids 0 to 2, LS1,
     * LB1, LB2 and LB3 get one lightbulb with id 0, and DM02CN gets two lightbulb entries with ids
     * 0 and 1. Any other type gets a single outlet.
     */
    private void registerDevice() {
        DeviceRequestEntity entity = new DeviceRequestEntity();
        entity.setDeviceId(deviceId);
        entity.setSn(serial);
        entity.setModel(model);
        entity.setVersion(version);
        entity.setManufacturer(manufacturer);
        // Precondition: AccountManager must hold an account here; unlike sendRegistration, this
        // path does not check it for null.
        entity.setUserId(AccountManager.getInstance().getAccount().getUuid());
        List<NameListEntity> nameList = new ArrayList<>();
        NameListEntity nameListEntity;
        if (this.deviceType == DeviceEntity.TYPE_DEVICE_O1US) {
            for (int i = 0; i < 3; i++) {
                nameListEntity = new NameListEntity();
                nameListEntity.setServiceType("TTDeviceServiceTypeOutlet" + i);
                nameListEntity.setAppId("" + i);
                nameListEntity.setDeviceName(getStringRes(R.string.outlet));
                nameListEntity.setFriendlyDescription("Koogeek Smart Outlet O1US");
                nameList.add(nameListEntity);
            }
        } else if (this.deviceType == DeviceEntity.TYPE_DEVICE_O1EU) {
            for (int i = 0; i < 3; i++) {
                nameListEntity = new NameListEntity();
                nameListEntity.setServiceType("TTDeviceServiceTypeOutlet" + i);
                nameListEntity.setAppId("" + i);
                nameListEntity.setDeviceName(getStringRes(R.string.outlet));
                nameListEntity.setFriendlyDescription("Koogeek Smart Outlet O1EU");
                nameList.add(nameListEntity);
            }
        } else if (this.deviceType == DeviceEntity.TYPE_DEVICE_LS1) {
            nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getStringRes(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Koogeek Light Strip LS1");
            nameList.add(nameListEntity);
        } else if (this.deviceType == DeviceEntity.TYPE_DEVICE_LB1) {
            nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getStringRes(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Koogeek Light Strip LB1");
            nameList.add(nameListEntity);
        } else if (this.deviceType == DeviceEntity.TYPE_DEVICE_LB3) {
            nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getStringRes(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Koogeek Light Strip LB3");
            nameList.add(nameListEntity);
        }else if (this.deviceType == DeviceEntity.TYPE_DEVICE_LB2) {
            nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getStringRes(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Koogeek Light Strip LB2");
            nameList.add(nameListEntity);
        } else if (this.deviceType == DeviceEntity.TYPE_DEVICE_DM02CN) {
            for (int i = 0; i < 2; i++) {
                nameListEntity = new NameListEntity();
                nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb" + i);
                nameListEntity.setAppId("" + i);
                nameListEntity.setDeviceName(getStringRes(R.string.Switch));
                nameListEntity.setFriendlyDescription("Koogeek Smart Switch DM02CN");
                nameList.add(nameListEntity);
            }
        } else {
            nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeOutlet0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getStringRes(R.string.outlet));
            nameListEntity.setFriendlyDescription(this.deviceType == DeviceEntity.TYPE_DEVICE_P1EU
                    ? "Koogeek Smart Plug P1EU": context.getString(R.string.friendly_des));
            nameList.add(nameListEntity);
        }
        entity.setNamelist(nameList);
        DeviceApi.uploadDevice(entity, new ResponseCallback<InfoBaseJson<DeviceResponseEntity>>() {
            @Override
            public void onSuccess(InfoBaseJson<DeviceResponseEntity> response) {
                onRegisterSuccess(response.getInfo());
            }

            @Override
            public void onFailure(int code, String message, InfoBaseJson<DeviceResponseEntity> response) {
               // An empty server message falls back to the generic registration failure string.
               String errorMsg = TextUtils.isEmpty(message)?
                                 getStringRes(R.string.device_registration_fail):message;
                uiHandler.sendObjectMessage(35, errorMsg);
            }
        }, TAG);
    }

    /**
     * Builds an application/x-www-form-urlencoded body with each value URL-encoded as UTF-8. The
     * repeated friendlyName[] and friendlyDescription[] pairs define two entries: an outlet with
     * description 0 and a light bulb with description 1. The fields are never null after
     * fetchDeviceInfo, because optString defaults to an empty string.
     */
    public void sendRegistration() {
        StringBuilder content = new StringBuilder("");
        try {
            content.append("deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&");
            content.append("softwareVersion=" + URLEncoder.encode(version, "UTF-8") + "&");
            content.append("serial=" + URLEncoder.encode(serial, "UTF-8") + "&");
            content.append("modelName=" + URLEncoder.encode(model, "UTF-8") + "&");
            // 插座
            content.append("friendlyName[]=" + URLEncoder.encode(getStringRes(R.string.outlet), "UTF-8") + "&");
            content.append("friendlyDescription[]=" + URLEncoder.encode("0", "UTF-8") + "&");
            // 灯泡
            content.append("friendlyName[]=" + URLEncoder.encode(getStringRes(R.string.light_bulb), "UTF-8") + "&");
            content.append("friendlyDescription[]=" + URLEncoder.encode("1", "UTF-8") + "&");
            AccountEntity entity = AccountManager.getInstance().getAccount();
            // userEmail is added only when an account with a non-empty email exists; otherwise the
            // body ends with a trailing "&".
            if (entity != null && !TextUtils.isEmpty(entity.getEmail())) {
                content.append("userEmail=" + URLEncoder.encode(entity.getEmail(), "UTF-8"));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String initString = content.toString();
        registerTask = new HttpPostTask(context, 2);
        registerTask.setCallback(registerCallback);
        registerTask.execute(initString);
    }

    /**
     * 根据id getString
     */
    private String getStringRes(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Posts message 7 for the empty state and keeps the returned name list for the naming screen.
     * It then pushes the thing name and certificate to the device.
     */
    private void onRegisterSuccess(DeviceResponseEntity entity) {
        Analytics.onEvent(context, "bind_success_p1");
        uiHandler.sendEmptyMessage(7);
        nameList = (ArrayList<NameListEntity>) entity.getNamelist();
        requestCertificate(entity.getThingName(), entity.getCertificate());
    }

    public void onRegisterResponse(String response) {
        // The empty state and analytics event come before parsing, so a body that does not parse
        // still shows the empty state before the failure toast.
        uiHandler.sendEmptyMessage(7);
        Analytics.onEvent(context, "bind_success_p2");
        JSONObject object;
        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            uiHandler.sendObjectMessage(35, getStringRes(R.string.msg_setup_fail));
            return;
        }
        // Missing keys become empty strings and are still sent to the device.
        String applianceId = object.optString("applianceId", "");
        String certBin = object.optString("certBin", "");
        requestCertificate(applianceId, certBin);
    }

    /**
     * Posts a status tip, then sends the id and certificate to the device at hostAddress. A 200
     * reply posts message 6 to finish pairing; any other reply shows the response body as the
     * toast text.
     */
    private void requestCertificate(String applianceId, String certBin) {
        uiHandler.sendObjectMessage(33, getStringRes(R.string.bind_progress_tip4));
        certTask = new HttpPostTask(context, 9);

        HttpPostTask.ResponseCallback callback = new HttpPostTask.ResponseCallback() {
            @Override
            public void onResult(int responseCode, String result) {
                if (responseCode == 200) {
                    uiHandler.sendEmptyMessage(6);
                } else {
                    Logger.error(TAG, "HTTP response: error code=" + responseCode);
                    uiHandler.sendObjectMessage(35, result);
                }
            }
        };
        certTask.setCallback(callback);
        certTask.execute(hostAddress, applianceId, certBin);
    }

    /**
     * Called once per second until stopProgress sets stopped. Steps 0 to 100 are shown, about 101
     * seconds. After that, the counter keeps rising without updating the view, and 50 ticks later
     * the bind fails.
     */
    private void pollProgress() {
        if (stopped) {
            return;
        }
        // Post-increment shows the old value: ticks show 0 through 100, and the counter then sits
        // at 101.
        if (progress <= maxProgress) {
            controlView.showProgress(progress++, 1000);
            uiHandler.sendEmptyMessageDelayed(32, 1000);
        } else if (progress <= (maxProgress + 50)) {
            progress++;
            uiHandler.sendEmptyMessageDelayed(32, 1000);
        } else if (progress > (maxProgress + 50)) {
            uiHandler.sendObjectMessage(35, getStringRes(R.string.msg_setup_fail));
        }
    }

    private void finishPairing() {
        // Stopping first keeps a pending tick from overwriting the final progress value shown
        // next.
        stopProgress();
        controlView.navigateBack();
        controlView.showProgress(120.0F, 800);
        // The naming screen opens through message 34, 1200 ms after the final progress update.
        uiHandler.sendEmptyMessageDelayed(34, 1200);
    }

    private void stopProgress() {
        stopped = true;
        // Removes ticks already queued; the flag also drops any tick posted after this point.
        uiHandler.removeMessages(32);
    }

    @Override
    public void detachView() {
        // Clearing all messages keeps any step from reaching the view after it detaches, including
        // late network callbacks that post codes.
        uiHandler.removeCallbacksAndMessages(null);
        if (discoverer != null) {
            discoverer.stopServiceDiscovery();
            discoverer.removeCallbacksAndMessages(null);
        }
        if (wifiTask != null) {
            wifiTask.release();
        }
        if (registerTask != null) {
            registerTask.release();
        }
        if (certTask != null) {
            certTask.release();
        }
        super.detachView();
    }

    /**
     * Entry point: joins the device network and starts the progress ticker at the same time.
     * Callers must also forward connectivity changes to onNetworkChanged, since nothing else moves
     * the bind past the network join.
     */
    public void startPairing() {
        connectDeviceAp();
        uiHandler.sendEmptyMessage(32);
    }

    public void onNetworkChanged() {
        checkWifiConnected();
    }

    private HttpPostTask.ResponseCallback connectCallback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int responseCode, String result) {
            // switch back to the home wifi network
            if (responseCode == -100010) {
                return;
            }
            Logger.debug(TAG, "connectCurrentWifi-start");
            // mDNS and its 90-tick wait are started before the network switch, so discovery runs
            // while the router connection comes back.
            uiHandler.sendEmptyMessage(3);
            wifiManager.disconnect();
            NetworkUtils.connectNetwork("\"" + routerSsid + "\"", wifiManager);
            // Set before reconnect so that checkWifiConnected recognises the router SSID when it
            // reappears.
            wifiState = 1;
            wifiManager.reconnect();
        }
    };

    private HttpPostTask.ResponseCallback registerCallback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int status, String response) {
            // A 200 reply is parsed by onRegisterResponse; any other status shows an error toast.
            switch (status) {
                case 200:
                    onRegisterResponse(response);
                    break;
                default:
                    String errorMsg;
                    if (response != null) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws when "message" is missing, so a JSON body without
                            // it also falls back to the raw response text.
                            errorMsg = object.getString("message");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            errorMsg = response;
                        }
                    } else {
                        errorMsg = getStringRes(R.string.device_registration_fail);
                    }
                    uiHandler.sendObjectMessage(35, errorMsg);
            }
        }
    };
}
