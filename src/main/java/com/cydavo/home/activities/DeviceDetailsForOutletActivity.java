/*
 * Shows one service of a multi-service outlet device and lets the user control, rename and manage
 * it. initData reads the appliance and service ids from the launch bundle, looks the device up in
 * DeviceManager, fills the info views and lists every service of the device, and tapping a list
 * item toggles that service's power through an MQTT publish. The save menu sends the names and
 * icons of all services to the server, the update row fetches firmware info and may open an update
 * dialog, and the remove row deletes the device. The activity registers as a DeviceManager
 * listener in initViews and adds an MQTT status callback in initListeners, and both are removed in
 * onDestroy; each device data change reruns initData.
 */
package com.cydavo.home.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.cydavo.home.R;
import com.cydavo.home.activity.adapter.AppliancePowerAdapter;
import com.cydavo.home.activity.adapter.DeviceLogoAdapter;
import com.cydavo.home.api.DeviceApi;
import com.cydavo.home.app.HomeApplication;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.dialog.ConfirmDialogFragment;
import com.cydavo.home.dialog.P1UpdateDialogFragment;
import com.cydavo.home.usercenter.adapter.GridSpacingDecoration;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;
import com.cydavo.home.entities.DeviceLogoEntity;
import com.cydavo.home.entities.responses.DeviceRequestEntity;
import com.cydavo.home.entities.responses.DeviceVersionReq;
import com.cydavo.http.entity.InfoBaseJson;
import com.cydavo.home.entities.responses.NameListEntity;
import com.cydavo.home.network.HttpPostTask;
import com.cydavo.home.utils.VersionUtils;
import com.cydavo.http.callback.ResponseCallback;
import com.cydavo.ttcom.view.adapter.ItemAdapter;
import com.cydavo.ttutil.DensityUtils;
import com.cydavo.ttutil.PreferenceUtils;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.ttutil.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电源插座
 */
public class DeviceDetailsForOutletActivity extends BaseActivity implements View.OnClickListener, DeviceListener {
    /**
     * Used as the log tag and as the request tag passed to every DeviceApi call.
     */
    private static final String TAG = "DeviceDetailsForOutletActivity";

    private LinearLayout llDeviceInfo;
    private ImageView ivTopIcon;
    private TextView tvTopName;
    private ImageView ivMiddleIcon;
    private EditText etName;
    private TextView tvManufacturer;
    private TextView tvSerialNumber;
    private TextView tvModel;
    private TextView tvVersion;

    private RelativeLayout rlUpdate;
    private ImageView ivHint;
    /**
     * Looked up by applianceId in initData; when the lookup fails the screen finishes before any
     * other method can use it.
     */
    private DeviceEntityForNew device;
    /**
     * Both ids stay empty when the launch bundle lacks them; serviceId is compared with equals in
     * submitDeviceName, so it is kept non-null.
     */
    private String applianceId = "";
    private String serviceId = "";
    private TextView removeText;
    /**
     * Stays unset until the first successful update response; onClick uses its emptiness to choose
     * between fetching and comparing the cached value.
     */
    private String newVersion;
    private RelativeLayout detailsLayout;
    /**
     * Index into the DeviceLogoEntity logo arrays; it is parsed from the stored icon string,
     * changed by the logo chooser, and saved back as a string.
     */
    private int logoIndex;
    /**
     * Shared by the logo chooser and the name-change tip, so only one of them is tracked at a
     * time; each dismiss listener sets it back to null.
     */
    private PopupWindow popupWindow;

    /**
     * Holds at most one update request: the previous one is released before a new one is created,
     * and the current one is released in onDestroy.
     */
    private HttpPostTask modelTask;
    /**
     * Read from the "config" preferences and defaults to true; closing the tip stores false, so
     * the tip is not shown again.
     */
    private boolean showNameChangeTip;
    private String updateUrl;
    private String updateModel;
    private String updateDescription;
    /**
     * The validated name waits here between submitDeviceName and onDeviceNameSaved, which writes
     * it to the appliance only after the server accepts it.
     */
    private String pendingDeviceName;

    private AwsIotManager applianceHelper = AwsIotManager.getInstance();
    private AWSIotMqttClientStatusCallback statusCallback;
    private AppliancePowerAdapter outletServiceAdapter;
    /**
     * Becomes true in onUnregisterSuccess and is never reset; onDeviceDataChange checks it.
     */
    private boolean unregistered;
    /**
     * The one service of the device whose id equals serviceId; the name field, the logo and the
     * save request all refer to it.
     */
    private AwsAppliance appliance;


    /**
     * The context must be a BaseActivity. The bundle keys must match those read in initData.
     */
    public static void start(Context context,String applianceId,String serviceId){
        // Both keys must match the ones initData reads, or the screen finishes with a setup
        // failure.
        Bundle bundle=new Bundle();
        bundle.putString("appliance_appliance_id",applianceId);
        bundle.putString("appliance_service_id",serviceId);
        ((BaseActivity) context).openActivity(DeviceDetailsForOutletActivity.class,bundle);
    }
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_device_details_outlet);
    }

    @Override
    protected void initViews() {
        // setupToolbar styles the toolbar and toolbarLayout, so it runs after initToolbar.
        initToolbar();

        setupToolbar();

        detailsLayout = (RelativeLayout)findViewById(R.id.rl_device_details);
        LinearLayout nameLayout = (LinearLayout)findViewById(R.id.ll_device_name);
        llDeviceInfo = (LinearLayout)findViewById(R.id.ll_device_info);
        ivTopIcon = (ImageView)findViewById(R.id.iv_top_device);
        tvTopName = (TextView)findViewById(R.id.iv_top_name);
        ivMiddleIcon = (ImageView)findViewById(R.id.iv_middle_device);
        etName = (EditText)findViewById(R.id.et_middle_name);
        tvManufacturer = (TextView)findViewById(R.id.tv_manufacturer);
        tvSerialNumber = (TextView)findViewById(R.id.tv_serial_number);
        tvModel = (TextView)findViewById(R.id.tv_model);
        tvVersion = (TextView)findViewById(R.id.tv_version);
        RecyclerView rvOutlet=(RecyclerView)findViewById(R.id.rv_outlet_svc);
        // The adapter starts with an empty list; initData fills it with the device's services.
        outletServiceAdapter = new AppliancePowerAdapter(DeviceDetailsForOutletActivity.this,new ArrayList<AwsAppliance>());
        rvOutlet.setHasFixedSize(true);
        rvOutlet.setNestedScrollingEnabled(false);
        rvOutlet.setLayoutManager(new LinearLayoutManager(this));
        rvOutlet.setAdapter(outletServiceAdapter);
        rlUpdate = (RelativeLayout)findViewById(R.id.rl_update);
        ivHint = (ImageView)findViewById(R.id.iv_hint);
        removeText = (TextView)findViewById(R.id.tv_remove_accessory);



        // Makes the name block a square a third of the screen wide after 48dp of margins: on a
        // 1080px screen at density 3, 48dp is 144px, so each side is (1080 - 144) / 3 = 312px.
        int width = (AccountManager.getInstance().getScreenWidth() - DensityUtils.dp2px(this, 48f)) / 3;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameLayout.getLayoutParams();
        layoutParams.height = width;
        layoutParams.width = width;
        nameLayout.setLayoutParams(layoutParams);
        // The listener stays registered for the activity's whole life and is removed in onDestroy.
        DeviceManager.getInstance().addListener(this);
    }

    private void setupToolbar() {
        toolbar.setTitleTextColor(getColorById(R.color.white));
        toolbarLayout.setBackgroundResource(R.color.blue_29a7ff);
        toolbar.setNavigationIcon(R.mipmap.icon_return);
    }

    @Override
    protected void initListeners() {
        // appliance is set by initData, which runs before this. The automatic
        // update check is skipped for state -1.
        if (appliance!=null&&appliance.getState()!=AwsAppliance.STATE_NO_RESPONSE) {
            // Passing true marks this as the automatic check, which prompts at most once per
            // serial; see fetchUpdateInfo.
            fetchUpdateInfo(true);
        }
        llDeviceInfo.setOnClickListener(this);
        removeText.setOnClickListener(this);
        ivMiddleIcon.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);

        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The tip opens only while it is still enabled and no other popup is open, so
                    // focusing the field again does not stack popups.
                    if(showNameChangeTip && popupWindow == null){
                        showNameChangeTipPopup();
                    }
                }
            }
        });

        // Each time the client reports Connected, the device topic subscriptions are dropped and
        // then added again.
        statusCallback= new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
                // The status update is posted to the UI thread before it is logged or acted on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(TAG, "Status = " + String.valueOf(status));
                        if(status== AWSIotMqttClientStatus.Connected){
                            applianceHelper.unsubscribeDeviceTopics();
                            applianceHelper.subscribeDeviceTopics();
                        }
                    }
                });
            }
        };
        applianceHelper.addStatusCallback(statusCallback);
        outletServiceAdapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // This local variable is the tapped item and hides the appliance field, which can
                // be a different service.
                AwsAppliance appliance=outletServiceAdapter.getItem(pos);
                // Any state other than normal, including no response, is refused before the local
                // state is touched.
                if(appliance.getState()!= AwsAppliance.STATE_NORMAL){
                    ToastUtils.show(R.string.no_response);
                    return;
                }

                boolean boolValue = appliance.isBoolValue();
                // The item is flipped locally before publishing, and back when that fails. The
                // payload is the new state: "1" when it was off, "0" when it was on.
                appliance.setBoolValue(!boolValue);
                if (applianceHelper.publishPowerState(appliance, boolValue ? "0" : "1")
                        && appliance.getState()!=AwsAppliance.STATE_NO_RESPONSE) {
                    // The loading indicator stays until onDeviceDataChange reports the new state
                    // and dismisses it.
                    showLoading();
                } else {
                    appliance.setBoolValue(boolValue);
                    ToastUtils.show(R.string.no_response);
                }
            }
        });
    }

    @Override
    public void initData() {
        // initData runs again on every device data change, so it rereads the bundle and refreshes
        // every view each time.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            applianceId=bundle.getString("appliance_appliance_id","");
            serviceId=bundle.getString("appliance_service_id","");
        }
        // With no device or service found the screen finishes, and the return stops the view setup
        // below from dereferencing null.
        device = DeviceManager.getInstance().getDevice(applianceId);
        if(device==null){
            ToastUtils.show(R.string.msg_setup_fail);
            finish();
            return;
        }
        appliance = device.getAppliance(serviceId);
        if (appliance == null) {
            ToastUtils.show(R.string.msg_setup_fail);
            finish();
            return;
        }

        showNameChangeTip = PreferenceUtils.getBoolean(this, "config", "key_config_name_change_is_show", true);

        String name = appliance.getDeviceName();
        String logo = appliance.getDeviceIcon();
        try {
            // Turns an icon string such as "3" into index 3; a null or non-numeric icon throws
            // NumberFormatException and falls back to index 0.
            logoIndex = Integer.valueOf(logo);
        } catch (NumberFormatException e) {
            logoIndex = 0;
        }
        setToolbarTitle(name, getResources().getColor(R.color.white));
        tvTopName.setText(name);
        etName.setText(name);
        // Puts the cursor after the last character of the name.
        etName.setSelection(etName.getText().length());
        tvManufacturer.setText(device.getManufacturer());
        tvSerialNumber.setText(device.getSerial());
        tvVersion.setText(device.getVersion());
        tvModel.setText(device.getModelName());
        //刷新logo
        refreshLogo(appliance);
        // The list shows every service of the device, including the one edited on this screen.
        outletServiceAdapter.setData(device.getAppliances());
    }

    private void refreshLogo(AwsAppliance appliance) {
        if(appliance==null){
            ivTopIcon.setImageResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[logoIndex]);
            ivMiddleIcon.setImageResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[logoIndex]);
        }else{
            // A service that does not respond cannot be renamed and its logo cannot be changed.
            etName.setEnabled(appliance.getState()!=AwsAppliance.STATE_NO_RESPONSE);
            ivMiddleIcon.setEnabled(appliance.getState()!=AwsAppliance.STATE_NO_RESPONSE);
            // The selected logo is used only when the service responds and is on. A no-response
            // service whose value is true still gets the unselected logo.
            int resId=appliance.getState()!=AwsAppliance.STATE_NO_RESPONSE && appliance.isBoolValue()?DeviceLogoEntity.SELECT_DEVICE_LOGO[logoIndex]:DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[logoIndex];
            ivTopIcon.setImageResource(resId);
            ivMiddleIcon.setImageResource(resId);
        }

    }

    private void fetchUpdateInfo(final boolean isCheckUpdate) {
        // Releasing the previous task before replacing it means only the newest request is held in
        // modelTask.
        if (modelTask != null) {
            modelTask.release();
        }
        HttpPostTask.ResponseCallback responseCallback = new HttpPostTask.ResponseCallback() {
            @Override
            public void onResult(int code, String resultStr) {
                Logger.error(TAG, "payload=" + resultStr);
                // Loading is hidden for every response, which matches the showLoading a manual
                // check does before calling this.
                hideLoading();
                if (code == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        // getString throws when a key is missing; the remaining fields, the hint
                        // and any dialog are then skipped, but fields already assigned keep their
                        // new values.
                        updateUrl = jsonObject.getString("url");
                        newVersion = jsonObject.getString("version");
                        updateDescription = jsonObject.getString("description");
                        updateModel = jsonObject.getString("model");
                        // 对比版本号, version比设备当前版本大, 支持更新
                        int versionDiff = VersionUtils.compare(newVersion,
                                device.getVersion());
                        // The hint is shown only when compare returns exactly 1, and it is hidden
                        // for any other result.
                        ivHint.setVisibility(versionDiff == 1 ? View.VISIBLE : View.GONE);
                        // With debugging enabled, the dialog opens on every successful response,
                        // whatever the version comparison gives.
                        if(HomeApplication.debugEnabled){
                            showUpdateDialog();
                        }else if (isCheckUpdate) {
                            //是否弹过更新
                            boolean isNeedUpdate = PreferenceUtils.getBoolean(getApplicationContext(),
                                    "app_share",
                                    device.getSerial(), true);
                            if (versionDiff == 1 && isNeedUpdate) {
                                PreferenceUtils.putBoolean(getApplicationContext(), "app_share",
                                        device.getSerial(), false);
                                showUpdateDialog();
                            }
                        } else {
                            // A manual check always gives feedback: the dialog when compare
                            // returns 1, or else a toast with the server version and a no-update
                            // message.
                            if (versionDiff == 1) {
                                showUpdateDialog();
                            } else {
                                ToastUtils.show(getResString(R.string.version)
                                        + newVersion + "\n"
                                        + getResString(R.string.no_update));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        modelTask = new HttpPostTask(this, 80);
        modelTask.setCallback(responseCallback);
        // The device's model name is the request argument.
        modelTask.execute(device.getModelName());
    }

    private void showUpdateDialog() {
        // The response can arrive after the activity is destroyed, and a dialog must not be shown
        // then.
        if (!isDestroyed()) {
            P1UpdateDialogFragment p1UpdateDialogFragment = P1UpdateDialogFragment.newInstance(
                    newVersion, updateUrl, device.getHostName());
            p1UpdateDialogFragment.setUpgradeInfo(updateModel, updateDescription, device
                    .getDeviceId(), device.getSerial());
            p1UpdateDialogFragment.setCallback(new P1UpdateDialogFragment.UpdateCallback() {
                @Override
                public void onUpgradeDone() {
                    // Setting the per-serial flag back to true lets a later version prompt
                    // automatically again.
                    PreferenceUtils.putBoolean(getApplicationContext(), "app_share",
                            device.getSerial(), true);
                    reportVersionUpdate();
                }
            });
            p1UpdateDialogFragment.show(getFragmentManager(), "UpdateP1DialogFragment");
        }
    }

    /**
     * Reports the installed version to the server. Only after the server accepts it are the
     * device's local version, the version label and the hint updated.
     */
    private void reportVersionUpdate() {
        DeviceVersionReq checkBean = new DeviceVersionReq();
        checkBean.setDeviceId(device.getDeviceId());
        checkBean.setSn(device.getSerial());
        checkBean.setUserId(AccountManager.getInstance().getAccount().getUuid());
        checkBean.setVersion(newVersion);
        DeviceApi.checkDeviceVersion(checkBean, new ResponseCallback<InfoBaseJson>() {
            @Override
            public void onSuccess(InfoBaseJson result) {
                //刷新view
                Logger.error(TAG, "版本号更新成功");
                device.setVersion(newVersion);
                tvVersion.setText(newVersion);
                ivHint.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int code, String message, InfoBaseJson result) {
                Logger.error(TAG, "版本号更新失败");
            }
        }, TAG);

    }


    /**
     * 注销
     */
    private void showUnregisterDialog() {
        final ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.setMessage(getResources().getString(R.string.unregitster_device));
        dialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onYes() {
                // Loading stays up until unregisterDevice reports back; both onUnregisterSuccess
                // and showError hide it.
                dialog.dismiss();
                //提交网络请求
                showLoading();
                unregisterDevice();
            }

            @Override
            public void onNo() {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), getResources().getString(R.string.delete));
    }

    private void unregisterDevice() {
        // The device is deleted by its getIid value, not by the device id that the other requests
        // use.
        DeviceApi.deleteDevice(device.getIid(), new ResponseCallback<InfoBaseJson>() {
            @Override
            public void onSuccess(InfoBaseJson result) {
                onUnregisterSuccess();
            }

            @Override
            public void onFailure(int code, String message, InfoBaseJson result) {
                // A failure with no message gets the unregister-specific text instead of the
                // generic one that showError would use.
                if (TextUtils.isEmpty(message)) {
                    message = getResString(R.string.unregister_fail);
                }
                showError(message);
            }
        }, TAG);
    }

    /**
     * The accepted name and logo are written to the appliance before DeviceManager refreshes, and
     * then the screen closes.
     */
    public void onDeviceNameSaved() {
        //网络请求成功响应
        hideLoading();
        appliance.setDeviceName(pendingDeviceName);
        appliance.setDeviceIcon(String.valueOf(logoIndex));
        DeviceManager.getInstance().refreshDevices(this);

        ToastUtils.show(getString(R.string.success));
        finish();
    }

    public void onUnregisterSuccess() {
        // Set before the device is removed so that onDeviceDataChange ignores later
        // notifications. Without it, those notifications would reload a device that is being
        // removed.
        unregistered = true;

        hideLoading();
        ToastUtils.show(R.string.unregister_success);

        // The whole device is removed under applianceId, not just this service.
        DeviceManager.getInstance().removeDevice(this, applianceId);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //actionBar左上角或者右上角item 响应
        int id = item.getItemId();
        if (id == R.id.save) {
            // Surrounding spaces are trimmed before validation, so a name of only spaces counts as
            // empty.
            saveDeviceName(etName.getText().toString().trim());
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveDeviceName(String deviceName) {
        // Checks run in order: empty, longer than 100 characters, then the character rule. Only
        // the first failure is shown, and focus returns to the field.
        if (TextUtils.isEmpty(deviceName)) {
            ToastUtils.show(R.string.text_is_null);
            etName.requestFocus();
        } else if (deviceName.length() > 100) {
            ToastUtils.show(R.string.name_digit_tip);
            etName.requestFocus();
            etName.setSelection(deviceName.length());
        } else if (!deviceName.replaceAll(" ", "").matches("^[a-zA-Z0-9]*[a-zA-Z0-9]$")) {
            ToastUtils.show(R.string.name_not_allow);
            etName.requestFocus();
            etName.setSelection(deviceName.length());
        } else if (deviceName.equals(appliance.getDeviceName()) && String.valueOf(logoIndex)
                .equals(appliance.getDeviceIcon())) {
            finish();
        } else {
            // The name is kept until the server accepts it; onDeviceNameSaved then writes it to
            // the appliance.
            pendingDeviceName = deviceName;
            showLoading();
            submitDeviceName(deviceName);
        }
    }

    /**
     * The request carries an entry for every service of the device, and only the entry whose
     * service id equals serviceId gets the new name and icon. For services A and B, editing B
     * sends A's current values and B's new ones.
     */
    private void submitDeviceName(String deviceName) {
        DeviceRequestEntity requestEntity = new DeviceRequestEntity();
        requestEntity.setDeviceId(device.getDeviceId());
        requestEntity.setUserId(AccountManager.getInstance().getAccount().getUuid());
        List<NameListEntity> nameList = new ArrayList<>();
        for (AwsAppliance item : device.getAppliances()) {
            NameListEntity nameEntity = new NameListEntity();
            nameEntity.setFriendlyDescription(item.getFriendlyDesc());
            nameEntity.setServiceType(item.getServiceType());
            nameEntity.setAppId(item.getAppId());
            if (serviceId.equals(item.getServiceId())) {
                nameEntity.setDeviceName(deviceName);
                nameEntity.setDeviceIcon(String.valueOf(logoIndex));
            } else {
                nameEntity.setDeviceName(item.getDeviceName());
                nameEntity.setDeviceIcon(item.getDeviceIcon());
            }
            nameList.add(nameEntity);
        }
        requestEntity.setNamelist(nameList);
        sendDeviceRequest(requestEntity);
    }

    private void sendDeviceRequest(DeviceRequestEntity requestEntity) {
        // The name list is saved through bindDevice; success leads to onDeviceNameSaved and
        // failure to showError with the server message.
        DeviceApi.bindDevice(requestEntity, new ResponseCallback<InfoBaseJson>() {
            @Override
            public void onSuccess(InfoBaseJson result) {
                onDeviceNameSaved();
            }

            @Override
            public void onFailure(int code, String message, InfoBaseJson result) {
                showError(message);
            }
        }, TAG);
    }

    /**
     * Hides loading first, then shows the message, using the generic failure text when the message
     * is empty.
     */
    public void showError(String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) {
            message = getResString(R.string.failed);
        }
        ToastUtils.show(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_middle_device:
                showLogoPopup();
                break;
            case R.id.rl_update:
                //检测更新版本
                if (TextUtils.isEmpty(newVersion)) {
                    showLoading();
                    fetchUpdateInfo(false);
                } else {
                    // 对比版本号, version比设备当前版本大, 支持更新
                    if (VersionUtils.compare(newVersion, device.getVersion())
                            == 1) {
                        showUpdateDialog();
                    } else {
                        ToastUtils.show(getResString(R.string.version)
                                + newVersion + "\n"
                                + getResString(R.string.no_update));
                    }
                }

                break;
            case R.id.tv_remove_accessory:
                //注销本设备
                showUnregisterDialog();
                break;
        }
    }

    private void showLogoPopup() {
        // The window is dimmed to half while the chooser is open, and the dismiss listener
        // restores full opacity.
        setWindowAlpha(0.5F);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_logo_choose, null, false);
        initLogoChooser(contentView);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentView, width, height);
        // A focusable popup takes touches and the back key, so outside taps and back dismiss it.
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(detailsLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOutsideTouchable(true);//设置点击屏幕外部popupwindow消失

        // Clearing the field on dismiss allows the focus listener to open the name tip later.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0F);
                popupWindow = null;
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setWindowAlpha(float bgAlpha) {

        // Alpha 0.5 dims the whole activity window and 1.0 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private void initLogoChooser(View contentView) {
        final List<DeviceLogoEntity> deviceLogoList = buildLogoList();
        RecyclerView rvLogo = (RecyclerView)contentView.findViewById(R.id.rv_logo_choose);
        // The adapter gets the current logoIndex so the chooser opens with that logo marked.
        DeviceLogoAdapter adapter = new DeviceLogoAdapter(this,deviceLogoList, logoIndex);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvLogo.setLayoutManager(gridLayoutManager);
        rvLogo.setAdapter(adapter);
        int spacing = DensityUtils.dp2px(this, 32f);
        rvLogo.addItemDecoration(new GridSpacingDecoration(spacing));
        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The list is built in the same order as the logo arrays, so the tapped position
                // is the logo index. The choice is only local until it is saved.
                logoIndex = pos;
                ivMiddleIcon.setImageResource(deviceLogoList.get(pos).getSelectLogoResource());
                ivTopIcon.setImageResource(deviceLogoList.get(pos).getSelectLogoResource());
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * Builds one entry per index of SELECT_DEVICE_LOGO and pairs both arrays by that index, so
     * UN_SELECT_DEVICE_LOGO must have at least as many entries.
     */
    private List<DeviceLogoEntity> buildLogoList() {
        List<DeviceLogoEntity> list = new ArrayList<>();
        for (int i = 0, size = DeviceLogoEntity.SELECT_DEVICE_LOGO.length; i < size; i++) {
            DeviceLogoEntity entity = new DeviceLogoEntity();
            entity.setImageId(i);
            entity.setUnSelectLogoResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[i]);
            entity.setSelectLogoResource(DeviceLogoEntity.SELECT_DEVICE_LOGO[i]);
            list.add(entity);
        }
        return list;
    }

    private void showNameChangeTipPopup() {
        int[] location = new int[2];
        llDeviceInfo.getLocationInWindow(location);
        // getLocationOnScreen overwrites the values from the line above, so the popup is placed by
        // screen coordinates.
        llDeviceInfo.getLocationOnScreen(location);

        int height = DensityUtils.dp2px(this, 80f);
        LayoutInflater inflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_name_change_tip, null, false);

        ImageView ivPopupClose = (ImageView)contentView.findViewById(R.id.iv_popup_close);
        ivPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the tip stores false in the preferences and in the field, so focusing
                // the name field will not show it again.
                PreferenceUtils.putBoolean(DeviceDetailsForOutletActivity.this,
                        "config", "key_config_name_change_is_show", false);
                showNameChangeTip = false;
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height);

        int gravity = Gravity.TOP;
        // Puts the 80dp popup just above the info block, overlapping it by 10dp: at density 3 with
        // the block at y = 600, y = 600 - 240 + 30 = 390.
        popupWindow.showAtLocation(llDeviceInfo, gravity, location[0],
                location[1] - height + DensityUtils
                        .dp2px(DeviceDetailsForOutletActivity.this, 10f));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press outside the focused EditText hides the keyboard, dismisses any popup and clears
        // the name focus. The press is still dispatched normally afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) {//隐藏键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    etName.clearFocus();
                }
            }
            return super.dispatchTouchEvent(event);
        }

        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public boolean isTouchOutside(View v, MotionEvent event) {
        // Only an EditText can count as touched outside; a null view or any other focused view
        // returns false.
        if (v != null && (v instanceof EditText)) {
            int[] location = {
                    0, 0
            };
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The bounds are strict, so a touch exactly on an edge counts as outside: for a field
            // with left 40 and width 200, x = 40 is outside and x = 41 is inside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> appliances) {
        // After unregistration, notifications are dropped so they cannot reload a device that is
        // being removed.
        if(unregistered) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides the loading from a power toggle, then reloads everything; initData closes
                // the screen when the device or service is gone.
                hideLoading();
                initData();
            }
        });
    }

    @Override
    public void onDeviceAmazonConnectedFail(String message) {

    }

    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        // A registered device closes this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are removed and the pending update task is released before the activity
        // is torn down.
        applianceHelper.removeStatusCallback(statusCallback);
        if(modelTask!=null){
            modelTask.release();
        }
        DeviceManager.getInstance().removeListener(this);
        super.onDestroy();
    }
}
