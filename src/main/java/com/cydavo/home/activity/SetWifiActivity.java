/*
 * Collects the Wi-Fi network and password that a device being set up should join, then hands the
 * router details to ScanDeviceListActivity. initData reads the device type and asks for location
 * permission; once it is held, scanWifi reads scan results, removes duplicate SSIDs, sorts them by
 * signal strength and preselects the connected network, and onResume shows it with any password
 * stored for it. Tapping the name row opens a popup list for picking another network, and the next
 * button or the keyboard's GO action validates and stores the password before the auth and cipher
 * strings are derived from a WifiConfiguration and passed on. The activity listens to
 * DeviceManager from initData until onDestroy and closes itself when a device registration is
 * reported.
 */
package com.cydavo.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.activity.adapter.WifiAdapter;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.controller.help.WifiConfigHelper;
import com.cydavo.home.controller.help.WifiSecurity;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.util.NetworkUtils;
import com.cydavo.home.util.SessionUtils;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttutil.ListUtils;
import com.cydavo.ttutil.PreferenceUtils;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.ttutil.log.Logger;
import com.cydavo.umeng.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import com.cydavo.home.entities.DeviceEntity;

public class SetWifiActivity extends BaseActivity implements View.OnClickListener, DeviceListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the location-settings screen; onActivityResult compares against it to
     * rescan once location is switched on.
     */
    private int gpsRequestCode = 1;
    private final int permissionRequestCode = 101;
    private TextView ssidText;
    private EditText passwordEdit;
    /**
     * Together with selectedSsid this is the chosen network: refreshSelectedWifi needs both to be
     * set, proceedToScanDevice needs this one, and savePasswordIfValid checks only the SSID.
     */
    private ScanResult selectedResult;
    private CheckBox showPasswordCheck;
    private String selectedSsid = "";
    private WifiManager wifiManager;
    /**
     * Holds the deduplicated, level-sorted results; each scan replaces it and the chooser's
     * adapter is built from it.
     */
    private List<ScanResult> scanResults = new ArrayList<>();
    private PopupWindow wifiChoosePopup;
    private WifiAdapter wifiListAdapter;
    private LinearLayout wifiNameLayout;
    private int deviceType;

    /**
     * The type extra is read back in initData, where a missing value becomes 0; request code 1 is
     * the same value as gpsRequestCode, but that code is only compared in this activity's own
     * onActivityResult.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, SetWifiActivity.class);
        intent.putExtra("device_type", type);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after the location-settings screen, so
        // the SSID label and password field follow the current selection.
        refreshSelectedWifi();
    }

    private void refreshSelectedWifi() {
        // Does nothing until a scan or a chooser tap has set both the name and the scan result.
        if (TextUtils.isEmpty(selectedSsid) || selectedResult == null) {
            return;
        }
        ssidText.setText(selectedSsid);
        loadSavedPassword(selectedSsid);
    }

    private void loadSavedPassword(String ssid) {
        //从本地取
        String idPwdStr = PreferenceUtils.getString(this, "config", "config_last_wifi_id_password", "");
        // Only one network's password is kept, stored as ssid + "-cydavo-" + password. For
        // example, "Home-cydavo-secret123" fills "secret123" for Home, and any other SSID gets an
        // empty field.
        if (!TextUtils.isEmpty(idPwdStr) && idPwdStr.startsWith(ssid + "-cydavo-")) {
            String[] idPwdArr = idPwdStr.split("-cydavo-");
            // A value with nothing after the separator splits to one element. "Home-cydavo-" gives
            // ["Home"] because split drops trailing empty strings, so the field is cleared.
            if (idPwdArr.length > 1) {
                passwordEdit.setText(idPwdArr[1]);
                //set edittext cursor
                passwordEdit.setSelection(passwordEdit.getText().length());
            } else {
                passwordEdit.setText("");
            }
        } else {
            passwordEdit.setText("");
        }
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceType = intent.getIntExtra("device_type", 0);
        }
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With permission already held the scan runs right away; otherwise it waits for the user's
        // answer.
        requestLocationPermission();
        // Removed again in onDestroy, so callbacks stop once the screen is gone.
        DeviceManager.getInstance().addListener(this);
    }

    /**
     * 请求定位权限以扫描 Wi-Fi
     */
    @AfterPermissionGranted(permissionRequestCode)
    private void requestLocationPermission() {
        // On API 23 and later, Wi-Fi scan results can only be read with location permission.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            scanWifi();
        } else {
            ActivityCompat.requestPermissions(this, perms, permissionRequestCode);
        }
    }

    private void scanWifi() {
        // startScan only asks for a new scan, so getScanResults on the next line returns whatever
        // results the system already holds, which may come from an earlier scan.
        wifiManager.startScan();
        scanResults = dedupeAndSort(wifiManager.getScanResults());
        // An empty list on API 23+ with location switched off is treated as caused by location
        // being off, so the user is sent to the settings and the connected network is not looked
        // up.
        if (ListUtils.isEmpty(scanResults) && Build.VERSION.SDK_INT >= 23 && !SessionUtils
                .isGpsEnabled(this)) {
            showGpsDialog();
            return;
        }
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context
                .CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // When Wi-Fi is not connected it is switched on and nothing is preselected; the user has
        // to pick from the chooser.
        if (!info.isConnected()) {
            wifiManager.setWifiEnabled(true);
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // The platform returns a UTF-8 SSID in double quotes, so "\"Home\"" becomes Home; the
            // pattern removes only one leading and one trailing quote.
            if (wifiInfo != null && !wifiInfo.getSSID().isEmpty()) {
                //this is real connection information and not pending
                selectedSsid = wifiInfo.getSSID();
                //remove quotes from the ssid
                selectedSsid = selectedSsid.replaceAll("^\"|\"$", "");
                // With no results selectedResult stays null, so even with selectedSsid set,
                // refreshSelectedWifi and proceedToScanDevice do nothing.
                if (ListUtils.isEmpty(scanResults)) {
                    return;
                }
                // When the connected SSID is invalid per NetworkUtils, any result with a valid
                // SSID matches; otherwise only an exact name does. The first match, the strongest
                // because the list is sorted by descending level, is taken with its name.
                for (ScanResult checkResult : scanResults) {
                    // Example: if the connected name counts as invalid and the sorted list is ["",
                    // "Office", "Home"] after filtering, "Office" is taken because it is the first
                    // result with a valid name.
                    boolean matchSsid = NetworkUtils.isInvalidSsid(selectedSsid) && !NetworkUtils
                            .isInvalidSsid(checkResult.SSID);
                    boolean matchScan = !NetworkUtils.isInvalidSsid(selectedSsid) && checkResult.SSID
                            .equals(selectedSsid);
                    if (!matchSsid && !matchScan) continue;
                    selectedResult = checkResult;
                    selectedSsid = checkResult.SSID;
                    break;
                }
            }
        }
    }

    private void showGpsDialog() {
        // Cancel only closes the dialog; confirm opens the location settings for a result, and
        // returning there triggers onActivityResult.
        new AlertDialog.Builder(this).setTitle("Tips:").setMessage(R.string.tips_gps).setNegativeButton(R.string.cancel, new
                DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent settings = new Intent(android.provider.Settings
                        .ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(settings, gpsRequestCode);
            }
        }).show();
    }

    /**
     * Returns a list with no duplicate Wifi networks by SSID, keeping the
     * strongest signal of each SSID
     */
    public List<ScanResult> dedupeAndSort(List<ScanResult> scanList) {
        if (scanList == null) {
            return new ArrayList<>(); // Empty list
        } else {
            List<ScanResult> result = new ArrayList<>();
            for (ScanResult item : scanList) {
                // Networks with empty SSIDs, such as hidden ones, are dropped before the duplicate
                // check.
                if (TextUtils.isEmpty(item.SSID)) {
                    continue;
                }
                // The search is linear, so building the list takes time quadratic in the number of
                // results.
                int index = indexOfSsid(result, item);
                if (index != -1) {
                    // This network already exists in the list, update if better RSSI
                    if (result.get(index).level < item.level) {
                        result.remove(index);
                        result.add(index, item);
                    }
                } else {
                    result.add(item);
                }
            }
            // Now sort the result, best RSSI on top
            Collections.sort(result, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult a, ScanResult b) {
                    // Levels are RSSI values in dBm, usually negative, so b minus a puts -50
                    // before -70; their small range keeps the subtraction from overflowing.
                    return b.level - a.level;
                }
            });
            return result;
        }
    }

    /**
     * Matches by exact SSID string only and returns -1 when no entry matches.
     */
    private int indexOfSsid(List<ScanResult> list, ScanResult obj) {
        for (int i = 0; i < list.size(); i++) {
            if (obj.SSID.equals(list.get(i).SSID)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_p2_wifi_password);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        ssidText = (TextView) findViewById(R.id.tv_wifi_ssid);
        passwordEdit = (EditText) findViewById(R.id.et_wifi_pwd);
        showPasswordCheck = (CheckBox) findViewById(R.id.cb_show_password);
        wifiNameLayout = (LinearLayout) findViewById(R.id.ll_wifi_name);
    }

    private void styleToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_return);
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.bt_next).setOnClickListener(this);
        wifiNameLayout.setOnClickListener(this);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //显示密码
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    //隐藏密码
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                //移动光标
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the GO action is consumed; other actions return false so the editor handles
                // them as usual.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    // savePasswordIfValid returns true when validation fails, so the next screen
                    // opens only after a password has been stored.
                    if (!savePasswordIfValid()) {
                        proceedToScanDevice();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_next:
                //validate the password
                if (!savePasswordIfValid()) {
                    proceedToScanDevice();
                }
                break;
            case R.id.ll_wifi_name:
                Analytics.onEvent(this, "bind_step3_more");
                String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                        .permission.ACCESS_FINE_LOCATION};
                // Without permission only the request is made and the chooser stays closed; a
                // later grant reruns requestLocationPermission, which scans but does not open the
                // chooser.
                if (!EasyPermissions.hasPermissions(this, perms)) {
                    ActivityCompat.requestPermissions(this, perms, permissionRequestCode);
                    return;
                }
                // Reads the results the system already holds without starting a new scan.
                scanResults = dedupeAndSort(wifiManager.getScanResults());
                if (ListUtils.isEmpty(scanResults)) {
                    if (Build.VERSION.SDK_INT >= 23 && !SessionUtils.isGpsEnabled(this)) {
                        showGpsDialog();
                    }
                } else {
                    showWifiChooser();
                }
                break;
        }
    }

    /**
     * Returns true after showing a toast when no SSID is chosen or the trimmed password is shorter
     * than 8 characters (for example "  abc  " trims to 3 and is rejected), and false after
     * overwriting the single stored SSID and password entry.
     */
    private boolean savePasswordIfValid() {
        //get password and save to app preferences for future use
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(selectedSsid)) {
            ToastUtils.show(R.string.wifi_select_one);
            return true;
        } else if (TextUtils.isEmpty(password) || password.length() < 8) {
            ToastUtils.show(R.string.wifi_8_length);
            return true;
        }
        PreferenceUtils.putString(this, "config", "config_last_wifi_id_password", selectedSsid +
                "-cydavo-" + password);
        return false;
    }

    private void showWifiChooser() {
        int localtion[] = new int[2];
        passwordEdit.getLocationOnScreen(localtion);
        Logger.debug("SetWifiActivity", "screenHeight:" + AccountManager.getInstance().getScreenHeight() + ",height:" +
                localtion[1]);
        // The popup covers everything from the password field's top down to the bottom of the
        // screen: a 1920-pixel screen with the field at y=800 gives 1120 pixels.
        int height = AccountManager.getInstance().getScreenHeight() - localtion[1];
        LayoutInflater inflater = (LayoutInflater) this.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_wifi_choose, null, false);
        setupWifiList(popupView);
        wifiChoosePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, height);
        // With focus the popup takes key and touch input, so a touch outside or the back key
        // dismisses it.
        wifiChoosePopup.setFocusable(true);
        wifiChoosePopup.showAtLocation(wifiNameLayout, Gravity.BOTTOM, 0, 0);
        wifiChoosePopup.setOutsideTouchable(true);
        wifiChoosePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field makes a late tap on a list that is closing do nothing, thanks
                // to the check in onItemClick.
                wifiChoosePopup = null;
            }
        });
    }

    private void setupWifiList(View popupView) {
        RecyclerView rv = (RecyclerView) popupView.findViewById(R.id.rv_wifi_choose);
        wifiListAdapter = new WifiAdapter(this, scanResults);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(wifiListAdapter);
        wifiListAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (null == wifiChoosePopup) {
                    return;
                }
                // The tapped result becomes the selection, and the password field is filled from
                // storage only if the stored entry belongs to this SSID.
                selectedResult = (ScanResult) wifiListAdapter.getItems().get(position);
                selectedSsid = selectedResult.SSID;
                ssidText.setText(selectedSsid);
                loadSavedPassword(selectedSsid);
                wifiChoosePopup.dismiss();
            }
        });
    }

    private void proceedToScanDevice() {
        // Nothing happens when no scan result has been chosen, even if the password was just
        // saved.
        if (null == selectedResult) {
            return;
        }
        //get wifi config
        WifiConfiguration connectConfig = WifiConfigHelper.getOrCreateConfig(this, selectedSsid,
                WifiSecurity.fromScanResult(selectedResult));
        //get security from accesspoint
        int security = WifiSecurity.getSecurityCode(selectedResult);
        //get ssid from config
        String ssidStr = connectConfig.SSID.replaceAll("\"", "");
        //get password from activity
        String pwdStr = passwordEdit.getText().toString().trim();
        //get auth info from config
        String auth;
        // Bit 0 of allowedAuthAlgorithms is AuthAlgorithm.OPEN and is checked first; in
        // allowedProtocols bit 1 is RSN (WPA2) and bit 0 is WPA, so a configuration allowing both
        // reports WPA2.
        if (connectConfig.allowedAuthAlgorithms.get(0)) {
            auth = "open";
        } else if (connectConfig.allowedProtocols.get(1)) {
            auth = "WPA2";
        } else if (connectConfig.allowedProtocols.get(0)) {
            auth = "WPA";
        } else {
            Log.w("SetWifiActivity", "cannot identify auth...default=WPA2");
            auth = "WPA2";
        }
        //get security info from config
        String sec;
        // In allowedGroupCiphers bit 3 is CCMP, reported as AES, and bit 2 is TKIP; CCMP is
        // checked first, so a configuration allowing both reports AES.
        if (connectConfig.allowedGroupCiphers.get(3)) {
            sec = "AES";
        } else if (connectConfig.allowedGroupCiphers.get(2)) {
            sec = "TKIP";
        } else {
            Log.w("SetWifiActivity", "Cannot identify sec...deafult=TKIP");
            sec = "TKIP";
        }
        //new Intent
        Intent intent;
        if (deviceType != DeviceEntity.TYPE_DEVICE_P2) {
            intent = new Intent(this, ScanDeviceListActivity.class);
        } else {
            intent = new Intent(this, ScanDeviceListActivity.class);
        }
        // The next screen receives the router details as extras, both as strings and as the
        // integer security code taken from the scan result.
        intent.putExtra("device_type", deviceType);
        intent.putExtra("ROUTER_SSID", ssidStr);
        intent.putExtra("ROUTER_PWD", pwdStr);
        intent.putExtra("ROUTER_SEC", sec);
        intent.putExtra("ROUTER_AUTH", auth);
        intent.putExtra("router_sec_int", security);
        Analytics.onEvent(this, "bind_step3_next");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; only the current location state decides whether to rescan and
        // refresh the label.
        if (requestCode == gpsRequestCode && SessionUtils.isGpsEnabled(this)) {
            scanWifi();
            refreshSelectedWifi();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each press, if an EditText has focus and the touch lands outside it, the keyboard is
        // hidden, and the event is still dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // get the view that currently has focus
            View v = getCurrentFocus();
            // determine if to hide the soft keyboard
            if (isTouchOutsideEdit(v, event)) {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // let the window handle the event first
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Compares the event's coordinates with the view's bounds in the window using strict
     * inequalities, so a touch exactly on an edge counts as outside; for a field at left 40 and
     * width 600, only x between 41 and 639 counts as inside. Returns false when nothing has focus
     * or the focused view is not an EditText.
     */
    public boolean isTouchOutsideEdit(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY()
                    < bottom) {
                // if the press is in the EditText, return false and don't hide the soft keyboard
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        DeviceManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        // A registered device closes this screen.
        finish();
    }

    @Override
    public void onDeviceAmazonConnectedFail(String deviceName) {

    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> mAppliances) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results have to reach EasyPermissions so that it calls the callbacks below and reruns
        // the annotated method after a grant.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Only a permanent denial with the location request code opens the app-settings dialog;
        // any other denial leaves the scan list empty until the user taps the name row again.
        if (requestCode == permissionRequestCode && EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            StringBuilder strB = new StringBuilder();
            for (String perm : list) {
                strB.append(perm);
                strB.append("\n");
            }
            // drop the trailing line break
            strB.replace(strB.length() - 1, strB.length(), "");
            // The rationale puts the denied permission names, one per line, between two fixed
            // pieces of text, and the dialog leads to the app's system settings.
            new AppSettingsDialog.Builder(this)
                    .setRationale("\u6b64\u529f\u80fd\u9700\u8981" + strB
                    + "\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\uff0c\u662f\u5426\u6253\u5f00\u8bbe\u7f6e")
                    .setPositiveButton("\u662f").setNegativeButton("\u5426").build().show();
        }
    }
}
