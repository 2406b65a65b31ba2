/*
 * Binds a new device over Wi-Fi. initData joins the device's open hotspot, registers a receiver
 * for network changes, and starts DNS-SD discovery for "_hap._tcp." with a two-minute failure
 * timeout. Once on the hotspot, the router credentials are sent to the device, and the phone then
 * reconnects to the router. A discovered service whose name equals the hotspot SSID supplies the
 * device address. Device info is then fetched and registered with a server, by form post for P2
 * and by DeviceApi for other types. The returned thing name and certificate are written to the
 * device, and SetDeviceNameActivity is opened. The finished flag, set by showError, onDestroy and
 * the callbacks, makes late callbacks return without acting.
 */
package com.cydavo.home.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.api.DeviceApi;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.entities.responses.AccountEntity;
import com.cydavo.home.entities.responses.DeviceRequestEntity;
import com.cydavo.home.entities.responses.DeviceResponseEntity;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.NameListEntity;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.home.network.ServiceDiscovery;
import com.cydavo.home.network.WifiConfigTask;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.ttutil.ToastUtils;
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

public class BindingDeviceActivity extends BaseActivity {


    WifiManager wifiManager;
    private TextView progressText;//绑定进度提示
    private ServiceDiscovery nsdDiscovery;//发现设备
    Handler handler;
    private ServiceDiscovery.ServiceListener nsdListener;

    private WifiConfigTask routerTask;//把路由器wifi信息发给设备
    private HttpPostTask registerTask;//上传设备信息进行注册
    private HttpPostTask configureTask;//设置设备的证书
    private boolean finished;//已结束（完成、失败或退出）
    WifiStateReceiver wifiReceiver;
    private TextView titleText;//成功-状态
    private TextView descText;//成功-描述


    private int routerSecInt;

    private String deviceId;
    private String thing;
    private String version;
    private String model;
    private String serial;
    private String manufacturer;
    private int deviceType;//设备类型

    private String routerSsid;//路由器ssid
    private String hotspotSsidQuoted;//设备热点SSID（带引号）
    private String routerPassword;//密码
    private String routerSec;
    private String routerAuth;
    private int wifiState = -1;//wifi状态 ：-1 默认状态；0 正在连接设备热点；1 正在连接路由器wifi

    private String deviceHost;//通过mdns扫描到的设备ip
    private String ssidPattern;//用于匹配设备服务名的SSID
    private ScanResult scanResult;
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set first so callbacks that arrive late return without touching views or starting
        // screens. The 2-minute timeout on handler is dropped so it does not hold this screen.
        finished = true;
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
        // Stops discovery so no further onServiceFound calls arrive, and drops anything it still
        // has queued.
        if(nsdDiscovery != null){
            nsdDiscovery.stopServiceDiscovery();
            nsdDiscovery.removeCallbacksAndMessages(null);
        }

        // Nulled after unregistering so a second call cannot unregister it again, since that would
        // throw IllegalArgumentException.
        if(wifiReceiver != null){
            unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }
        // Each task is null until its step is reached, so only the tasks that were started are
        // released.
        if(routerTask != null){
            routerTask.release();
        }
        if(registerTask != null){
            registerTask.release();
        }
        if(configureTask != null){
            configureTask.release();
        }
    }

    @Override
    public void initData() {
        // Extras must be read first because startBinding uses scanResult. The receiver and handler
        // are also created first, because startBinding registers the receiver and posts the
        // timeout on the handler.
        readIntentExtras();
        wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiReceiver = new WifiStateReceiver();
        handler = new Handler();
        nsdDiscovery = null;

        startBinding(scanResult);
    }

    /**
     * The Wi-Fi step later sends routerSsid, routerAuth, routerSec and routerPassword, in that
     * order. scanResult is the device hotspot scan entry whose SSID drives both the hotspot
     * connection and the discovery match.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        deviceType = intent.getIntExtra("device_type", 0);
        routerSsid = intent.getStringExtra("ROUTER_SSID");
        routerPassword = intent.getStringExtra("ROUTER_PWD");
        routerSec = intent.getStringExtra("ROUTER_SEC");
        routerAuth = intent.getStringExtra("ROUTER_AUTH");
        routerSecInt = intent.getIntExtra("router_sec_int", 0);
        scanResult = intent.getParcelableExtra("EXTRA_DEVICE_SR");
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_p2_looking_for);
    }

    @Override
    protected void initViews() {
        titleText = (TextView)findViewById(R.id.tv_binding_title);
        descText = (TextView)findViewById(R.id.tv_binding_text);
        progressText = (TextView)findViewById(R.id.tv_progress);
    }

    private void connectDeviceHotspot(){
        // The device hotspot is joined as an open network (KeyMgmt.NONE). wifiState is set to 0
        // before reconnect so that the resulting connect broadcast is recognised as the hotspot
        // step in onNetworkStateChanged.
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = hotspotSsidQuoted;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiManager.disconnect();
        wifiManager.addNetwork(config);
        NetworkUtils.connectNetwork(config.SSID, wifiManager);
        wifiState = 0;
        wifiManager.reconnect();
        progressText.setText(getResString(R.string.bind_progress_tip1));
    }

    private void startNsdDiscovery() {
        nsdListener = new ServiceDiscovery.ServiceListener() {
            // Only the first matching service is handled; later matches from the same discovery
            // are ignored.
            boolean searching = true;	// 找到指定设备前一直为true，找到设备后变为false，防止重复处理。
            @Override
            public void onServiceFound(NsdServiceInfo info) {
                final String serviceName = info.getServiceName();
                Logger.debug("BindingDeviceActivity", String.format("Compare %s==%s", serviceName, ssidPattern));

                // String.matches needs the whole name to match, and ssidPattern is quoted. For
                // SSID Plug-A1 only a service named exactly "Plug-A1" passes, and "Plug-A12" does
                // not.
                if (serviceName.matches(ssidPattern) && searching) {
                    if(handler != null){
                        // Cancels the 2-minute timeout. This clears every pending message on
                        // handler, and only that timeout is posted there.
                        handler.removeCallbacksAndMessages(null);
                    }
                    searching = false;
                    deviceHost = info.getHost().getHostAddress();
                    if(deviceType == DeviceEntity.TYPE_DEVICE_LB2 || deviceType == DeviceEntity.TYPE_DEVICE_DM02CN){
                        deviceHost = deviceHost + ":8080";
                    }
                    fetchDeviceInfo();
                }
            }
        };

        // 1000 * 120 ms is 120000 ms. The timeout is posted before discovery starts, so a device
        // that never appears always ends in showError.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showError(getResString(R.string.wifi_no_connect));
            }
        }, 1000 * 120);//2分钟内未发现设备则失败

        nsdDiscovery = new ServiceDiscovery(this, ssidPattern,
                nsdListener);

        // DNS-SD扫描
        nsdDiscovery.startServiceDiscovery("_hap._tcp.");
    }

    /**
     * Only network-state changes are handled. They are ignored once the flow has finished, so the
     * hotspot and router steps cannot restart after a failure or exit.
     */
    class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if(finished){
                return;
            }
            String action = intent.getAction();

            switch (action){
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    onNetworkStateChanged(intent);
                    break;
            }
        }
    }


    /**
     * Asks the device at deviceHost for its details, then moves on to server registration. Missing
     * JSON fields become empty strings, and colons are removed from the id, so "AA:BB:CC" becomes
     * "AABBCC". P2 devices go to submitDeviceForm and all other types go to registerDevice.
     */
    public void fetchDeviceInfo(){
        HttpPostTask fetchTask = new HttpPostTask(this, 11);
        fetchTask.setCallback(new HttpPostTask.ResponseCallback() {
            @Override
            public void onResult(int status, String response) {
                if(finished){
                    return;
                }
                // A body that does not parse ends the flow as a setup failure.
                if (status == 200) {
                    Logger.info("BindingDeviceActivity", response);
                    try {
                        JSONObject json = new JSONObject(response);
                        deviceId = json.optString("devid", "").replaceAll(":", "");
                        thing = json.optString("thing", "");
                        version = json.optString("version", "");
                        model = json.optString("model", "");
                        serial = json.optString("serial", "");
                        manufacturer = json.optString("manufacturer", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showError(getResString(R.string.msg_setup_fail));
                        return;
                    }
                    if(deviceType == DeviceEntity.TYPE_DEVICE_P2){
                        submitDeviceForm();
                    }else{
                        registerDevice();
                    }

                } else {
                    Logger.error("BindingDeviceActivity", "error status=" + status);
                    showError(getResString(R.string.msg_setup_fail));
                }
            }
        });
        fetchTask.execute(deviceHost);
    }

    /**
     * 注册设备到服务器，获取证书
     */
    private void registerDevice() {
        // The request carries the device fields from fetchDeviceInfo plus the account uuid, along
        // with a name list that depends on the device type. Outlet types O1US and O1EU get three
        // entries (Outlet0 to Outlet2, app ids "0" to "2"). DM02CN gets two bulb entries. LS1 and
        // LB1 to LB3 get one Lightbulb0 entry. Any other type gets one Outlet0 entry.
        DeviceRequestEntity entity = new DeviceRequestEntity();
        entity.setDeviceId(deviceId);
        entity.setSn(serial);
        entity.setModel(model);
        entity.setVersion(version);
        entity.setManufacturer(manufacturer);
        entity.setUserId(AccountManager.getInstance().getAccount().getUuid());
        List<NameListEntity> namelist = new ArrayList<>();
        if(deviceType == DeviceEntity.TYPE_DEVICE_O1US){
            for (int i = 0; i < 3; i++) {
                NameListEntity nameListEntity = new NameListEntity();
                nameListEntity.setServiceType("TTDeviceServiceTypeOutlet"+i);
                nameListEntity.setAppId(i+"");
                nameListEntity.setDeviceName(getResString(R.string.outlet));
                nameListEntity.setFriendlyDescription("Lumora Smart Outlet O1US");
                namelist.add(nameListEntity);
            }
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_O1EU){
            for (int i = 0; i < 3; i++) {
                NameListEntity nameListEntity = new NameListEntity();
                nameListEntity.setServiceType("TTDeviceServiceTypeOutlet"+i);
                nameListEntity.setAppId(i+"");
                nameListEntity.setDeviceName(getResString(R.string.outlet));
                nameListEntity.setFriendlyDescription("Lumora Smart Outlet O1EU");
                namelist.add(nameListEntity);
            }
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LS1){
            NameListEntity nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getResString(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Lumora Light Strip LS1");
            namelist.add(nameListEntity);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB1){
            NameListEntity nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getResString(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Lumora Light Strip LB1");
            namelist.add(nameListEntity);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB2){
            NameListEntity nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getResString(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Lumora Light Strip LB2");
            namelist.add(nameListEntity);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB3){
            NameListEntity nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getResString(R.string.light_strip));
            nameListEntity.setFriendlyDescription("Lumora Light Strip LB3");
            namelist.add(nameListEntity);
        } else if(deviceType == DeviceEntity.TYPE_DEVICE_DM02CN){
            for (int i = 0; i < 2; i++) {
                NameListEntity nameListEntity = new NameListEntity();
                nameListEntity.setServiceType("TTDeviceServiceTypeLightbulb"+i);
                nameListEntity.setAppId(i+"");
                nameListEntity.setDeviceName(getResString(R.string.light_bulb));
                nameListEntity.setFriendlyDescription("Lumora Smart Switch DM02CN");
                namelist.add(nameListEntity);
            }
        }else {
            NameListEntity nameListEntity = new NameListEntity();
            nameListEntity.setServiceType("TTDeviceServiceTypeOutlet0");
            nameListEntity.setAppId("0");
            nameListEntity.setDeviceName(getResString(R.string.outlet));
            nameListEntity.setFriendlyDescription(deviceType == DeviceEntity.TYPE_DEVICE_P1EU ? "Lumora Smart Plug P1EU" : getString(R.string.friendly_des));
            namelist.add(nameListEntity);
        }
        entity.setNamelist(namelist);
        // On success the server response moves on to writing the certificate to the device. On
        // failure an empty message is replaced by the generic registration-failure text before
        // showError.
        DeviceApi.uploadDevice(entity, new ResponseCallback<InfoBaseJson<DeviceResponseEntity>>() {
            @Override
            public void onSuccess(InfoBaseJson<DeviceResponseEntity> response) {
                if(finished){
                    return;
                }
                showBindSuccess(response.getInfo());
            }

            @Override
            public void onFailure(int errCode, String msg, InfoBaseJson<DeviceResponseEntity> failData) {
                if(TextUtils.isEmpty(msg)){
                    msg = getResString(R.string.device_registration_fail);
                }
                showError(msg);
            }
        }, "BindingDeviceActivity");
    }

    /**
     * 以表单形式提交设备信息（仅设备类型1）
     */
    public void submitDeviceForm(){
        // Builds a URL-encoded body with two friendlyName[]/friendlyDescription[] pairs, outlet
        // then bulb, so the server receives both in that order. userEmail comes last and is added
        // only when the account has an email. Without one, the body ends with a trailing "&".
        StringBuilder form = new StringBuilder("");
        try {
            form.append("deviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&");
            form.append("softwareVersion=" + URLEncoder.encode(version, "UTF-8") + "&");
            form.append("serial=" + URLEncoder.encode(serial, "UTF-8") + "&");
            form.append("modelName=" + URLEncoder.encode(model, "UTF-8") + "&");

            form.append("friendlyName[]=" + URLEncoder.encode(getResString(R.string.outlet), "UTF-8") + "&");
            form.append("friendlyDescription[]=" + URLEncoder.encode("0", "UTF-8") + "&");

            form.append("friendlyName[]=" + URLEncoder.encode(getResString(R.string.light_bulb), "UTF-8") + "&");
            form.append("friendlyDescription[]=" + URLEncoder.encode("1", "UTF-8") + "&");
            AccountEntity account = AccountManager.getInstance().getAccount();
            if(account != null && !TextUtils.isEmpty(account.getEmail())) {
                form.append("userEmail=" + URLEncoder.encode(account.getEmail(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String postData = form.toString();

        // The server's reply is handled by registerCallback, which leads to onRegisterResponse on
        // status 200.
        registerTask = new HttpPostTask(this, 2);
        registerTask.setCallback(registerCallback);
        registerTask.execute(postData);

        progressText.setText(getResString(R.string.bind_progress_tip3));
    }


    /**
     * Runs after the router credentials have been posted to the device. For any status except
     * -100010 the phone leaves the hotspot and rejoins the router.
     */
    private HttpPostTask.ResponseCallback wifiCallback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int status, String response) {
            Logger.debug("BindingDeviceActivity","connectCurrentWifi");
            if(finished || status == -100010){
                return;
            }
            Logger.debug("BindingDeviceActivity","connectCurrentWifi-start");
            wifiManager.disconnect();
            // The SSID is wrapped in quotes, as WifiConfiguration stores it. wifiState 1 is set
            // before reconnect so the router connect broadcast is recognised.
            NetworkUtils.connectNetwork("\"" + routerSsid + "\"", wifiManager);
            wifiState = 1;
            wifiManager.reconnect();
        }
    };

    private HttpPostTask.ResponseCallback registerCallback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int status, String response) {
            if(finished){
                return;
            }
            if (status == 200) {
                onRegisterResponse(response);
            } else {
                // For an error body that is JSON, only its "message" field is shown. If the body
                // is not JSON, the raw body is shown. A null body falls back to the
                // registration-failure text.
                if(response != null){
                    try {
                        response = new JSONObject(response).getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    response = getResString(R.string.device_registration_fail);
                }
                showError(response);
            }
        }
    };

    /**
     * Only the first call has an effect because it sets finished. The bind-fail screen gets
     * deviceType so it can show the matching tip.
     */
    public void showError(String msg){
        if(TextUtils.isEmpty(msg)){
            msg = getResString(R.string.msg_setup_fail);
        }
        // 提示失败并转到绑定失败界面
        if(finished){
            return;
        }
        finished = true;
        ToastUtils.show(msg);
        BindFailActivity.start(this, deviceType);
        finish();
    }

    // 连接设备热点并开始发现设备
    private void startBinding(ScanResult sr) {
        // The receiver is registered before the hotspot connection starts, so the connect
        // broadcast it triggers is not missed.
        hotspotSsidQuoted = "\"" + sr.SSID + "\"";
        // 去除SSID两边引号; Pattern.quote makes the service name match it literally.
        ssidPattern = Pattern.quote(hotspotSsidQuoted.replaceAll("^\"|\"$", ""));
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, filter);
        connectDeviceHotspot();
        startNsdDiscovery();
    }

    private void onNetworkStateChanged(Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null && info.isConnected()) {
            // getSSID returns the name in quotes for normal SSIDs, so both sides are compared
            // without quotes.
            String ssid = wifiManager.getConnectionInfo().getSSID().replaceAll("^\"|\"$", "");
            String hotspotSsid = hotspotSsidQuoted.replaceAll("\"", "");
            Logger.debug("BindingDeviceActivity", "NETWORK_STATE_CHANGED_ACTION ssid=" + ssid);

            if(TextUtils.isEmpty(ssid)){
                return;
            }
            // wifiState is reset to -1 on a match, so repeated connect broadcasts do not send the
            // router configuration twice.
            if (wifiState == 0 && ssid.equals(hotspotSsid)) {
                wifiState = -1;
                Logger.info("BindingDeviceActivity", String.format("ssid=%s sec=%s auth=%s",
                        routerSsid, routerSec, routerAuth));

                routerTask = new WifiConfigTask(deviceType);
                routerTask.setCallback(wifiCallback);
                routerTask.execute(routerSsid, routerAuth, routerSec, routerPassword);
                progressText.setText(getResString(R.string.bind_progress_tip2));
            } else if (wifiState == 1 && ssid.equals(routerSsid)) {
                wifiState = -1;
            }
        }
    }

    /**
     * 注册成功
     * @param response 注册接口返回的JSON
     */
    public void onRegisterResponse(String response) {
        Analytics.onEvent(this, "bind_success_p2");
        titleText.setText(R.string.almost_done);
        descText.setText(R.string.almost_done_tip);
        JSONObject json;

        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Logger.error("BindingDeviceActivity", "Not match! Check the response from https://registry.example/iot/lumora/registry/register_device.php");
            showError(getResString(R.string.msg_setup_fail));
            return;
        }
        String thingName = json.optString("applianceId", "");
        String cert = json.optString("certBin", "");
        configureDevice(thingName, cert, new ArrayList<NameListEntity>());
    }

    /**
     * 把证书等配置写入设备，成功后进入设备命名页
     * @param thingName
     * @param cert
     * @param nameArray
     */
    private void configureDevice(String thingName, String cert, final ArrayList<NameListEntity> nameArray){
        progressText.setText(getResString(R.string.bind_progress_tip4));

        configureTask = new HttpPostTask(this, 9);
        HttpPostTask.ResponseCallback callback = new HttpPostTask.ResponseCallback() {
            @Override
            public void onResult(int status, String response) {
                if(finished){
                    return;
                }
                if (status == 200) {
                    if(deviceType == DeviceEntity.TYPE_DEVICE_P2){
                        // P2 goes through startWithJson with no name list. All other types pass
                        // the list that came back from registration.
                        SetDeviceNameActivity.startWithJson(BindingDeviceActivity.this, deviceType, deviceId, version, "", 0, 0);
                    }else{
                        int actionType = 0;
                        // Light types 5, 6, 8, 9 and 10 use action type 1; all others use 0.
                        if(deviceType == DeviceEntity.TYPE_DEVICE_LS1 || deviceType == DeviceEntity.TYPE_DEVICE_LB1
                                || deviceType == DeviceEntity.TYPE_DEVICE_LB2 || deviceType == DeviceEntity.TYPE_DEVICE_LB3
                                || deviceType == DeviceEntity.TYPE_DEVICE_DM02CN){
                            actionType = 1;
                        }
                        SetDeviceNameActivity.startWithList(BindingDeviceActivity.this, deviceType, deviceId, version, nameArray, actionType, 0);
                    }
                    finish();//不返回该页面了
                } else {
                    Logger.error("BindingDeviceActivity", "HTTP response: error code=" + status);
                    // A null or empty response falls back to the generic setup-failure text inside
                    // showError.
                    showError(response);
                }
            }
        };
        configureTask.setCallback(callback);
        configureTask.execute(deviceHost, thingName, cert);
    }

    /**
     * 设备注册成功后配置设备
     * @param entity
     */
    private void showBindSuccess(DeviceResponseEntity entity) {
        Analytics.onEvent(this, "bind_success_p1");
        titleText.setText(R.string.almost_done);
        descText.setText(R.string.almost_done_tip);
        // The name list that goes to configureDevice and on to the naming screen is the one the
        // server returned, not the list built in registerDevice.
        configureDevice(entity.getThingName(),entity.getCertificate(),(ArrayList<NameListEntity>) entity.getNamelist());
    }
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    @Override
    protected void initListeners() {
    }



}
