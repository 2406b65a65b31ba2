/*
 * Shows and edits one service (appliance) of a paired device, looked up in DeviceManager by the
 * appliance id and service id passed as extras. initData resolves deviceEntity and appliance, sets
 * isP2 from the model name, and fills the screen through updateViews. initListeners reads isP2 and
 * appliance, so it depends on initData having run first. Power, brightness, saturation and hue
 * commands go out over MQTT through AwsIotClient for P2 devices and AwsIotManager for the rest;
 * the resulting DeviceManager change calls onDeviceDataChange, which hides the loading indicator
 * and re-runs initData. Renaming, unregistering and firmware checks go through HttpPostTask for P2
 * and DeviceApi for other models, each ending in renameSuccess, onUnregistered or showError.
 */
package com.cydavo.home.activities;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.cydavo.home.R;
import com.cydavo.home.app.HomeApplication;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.controller.help.AwsIotClient;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.activity.adapter.DeviceLogoAdapter;
import com.cydavo.home.api.DeviceApi;
import com.cydavo.home.dialog.ConfirmDialogFragment;
import com.cydavo.home.dialog.P1UpdateDialogFragment;
import com.cydavo.home.dialog.P2UpdateDialogFragment;
import com.cydavo.home.usercenter.adapter.GridSpacingDecoration;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceEntityForNew;
import com.cydavo.home.entities.DeviceLogoEntity;
import com.cydavo.home.entities.responses.AccountEntity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备详情
 */
public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener, DeviceListener {
    /**
     * Used as the log tag and as the request tag passed to every DeviceApi call.
     */
    private static final String TAG = "DeviceDetailsActivity";

    /**
     * Command and subscription helper for every model except P2.
     */
    private AwsIotManager awsManager = AwsIotManager.getInstance();
    /**
     * Command and subscription helper for P2 devices; isP2 decides which of the two singletons is
     * used.
     */
    private AwsIotClient awsClient = AwsIotClient.getInstance();

    /**
     * Set in initData from the device model. It picks the MQTT helper for the power switch and
     * brightness, and decides where statusCallback is added and later removed. Both places must
     * pick the same helper, so the value has to be in place before initListeners runs.
     */
    private boolean isP2 = false;

    /**
     * Holds either the logo chooser or the name tip, whichever was opened last, and is reset to
     * null on dismiss. The focus listener opens the tip only while this is null, so the two popups
     * never stack.
     */
    private PopupWindow popupWindow;
    private ImageView topIcon;
    private TextView topName;
    private ImageView middleIcon;
    private EditText nameEdit;
    private SwitchCompat powerSwitch;
    private TextView manufacturerText;
    private TextView serialText;
    private TextView modelText;
    private TextView versionText;
    private TextView removeAccessoryView;
    private RelativeLayout lightLayout;
    private RelativeLayout saturationLayout;
    private RelativeLayout hueLayout;
    private SeekBar brightnessSeekBar;
    private SeekBar saturationSeekBar;
    private SeekBar hueSeekBar;
    private TextView brightnessText;
    private TextView saturationText;
    private TextView hueText;
    private RelativeLayout rootLayout;
    private LinearLayout infoLayout;
    private RelativeLayout updateLayout;
    private ImageView updateHint;

    /**
     * The physical device, reloaded from DeviceManager on every initData run. It supplies the
     * model name, version, serial and ids used in requests.
     */
    private DeviceEntityForNew deviceEntity;
    /**
     * The service on that device that this screen edits. Its local values are changed before
     * commands are published, and replaced on the next initData run.
     */
    private AwsAppliance appliance;

    /**
     * Key passed to DeviceManager.getDevice and removeDevice. It stays empty if the intent had no
     * extras, and the lookup then fails and the screen closes.
     */
    private String applianceId = "";
    /**
     * Selects the appliance within deviceEntity, and marks which entry gets the new name and icon
     * in the rename payloads.
     */
    private String serviceId = "";

    /**
     * Index into DeviceLogoEntity.SELECT_DEVICE_LOGO and UN_SELECT_DEVICE_LOGO. It is parsed from
     * the appliance's icon string, changed by the logo chooser, and saved only when saveName sends
     * it.
     */
    private int iconIndex;
    /**
     * Filled by the firmware check callback. While it is empty, a tap on the update row starts a
     * new check instead of comparing versions locally.
     */
    private String fwVersion;
    private String fwUrl;
    private String fwModel;
    private String fwDescription;

    /**
     * Mirrors the stored key_config_name_change_is_show preference. It becomes false for good once
     * the tip's close button is pressed.
     */
    private boolean showNameTip;
    /**
     * The current firmware check task. It is released before a new check starts and in onDestroy.
     */
    private HttpPostTask upgradeTask;

    /**
     * The name sent with the last rename request. renameSuccess copies it into the appliance only
     * after the server accepts it.
     */
    private String pendingName;
    /**
     * Set in onUnregistered before the device is removed. From then on onDeviceDataChange returns
     * early and does not re-run initData for a device that is gone.
     */
    private boolean unregistered;
    /**
     * Kept in a field so onDestroy can remove the exact instance that initListeners added.
     */
    private AWSIotMqttClientStatusCallback statusCallback;

    /**
     * The context is cast to BaseActivity, so callers must be a BaseActivity. The two bundle keys
     * must match the ones read in initData.
     */
    public static void start(Context context, String applianceId, String serviceId) {
        Bundle bundle = new Bundle();
        bundle.putString("appliance_appliance_id", applianceId);
        bundle.putString("appliance_service_id", serviceId);

        ((BaseActivity) context).openActivity(DeviceDetailsActivity.class, bundle);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_device_details);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        rootLayout = (RelativeLayout) findViewById(R.id.rl_device_details);
        LinearLayout deviceNameLayout = (LinearLayout) findViewById(R.id.ll_device_name);
        infoLayout = (LinearLayout) findViewById(R.id.ll_device_info);
        topIcon = (ImageView) findViewById(R.id.iv_top_device);
        topName = (TextView) findViewById(R.id.iv_top_name);
        middleIcon = (ImageView) findViewById(R.id.iv_middle_device);
        nameEdit = (EditText) findViewById(R.id.et_middle_name);
        powerSwitch = (SwitchCompat) findViewById(R.id.switch_allow_power);
        manufacturerText = (TextView) findViewById(R.id.tv_manufacturer);
        serialText = (TextView) findViewById(R.id.tv_serial_number);
        modelText = (TextView) findViewById(R.id.tv_model);
        versionText = (TextView) findViewById(R.id.tv_version);
        removeAccessoryView = (TextView) findViewById(R.id.tv_remove_accessory);
        lightLayout = (RelativeLayout) findViewById(R.id.rl_light);
        saturationLayout = (RelativeLayout) findViewById(R.id.rl_light_saturation);
        hueLayout = (RelativeLayout) findViewById(R.id.rl_light_hue);
        brightnessSeekBar = (SeekBar) findViewById(R.id.sb_brightness);
        saturationSeekBar = (SeekBar) findViewById(R.id.sb_saturation);
        hueSeekBar = (SeekBar) findViewById(R.id.sb_hue);
        brightnessText = (TextView) findViewById(R.id.tv_brightness_val);
        saturationText = (TextView) findViewById(R.id.tv_saturation_val);
        hueText = (TextView) findViewById(R.id.tv_hue_val);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
        updateHint = (ImageView) findViewById(R.id.iv_hint);

        // Sizes the name block as one of three equal squares across the screen after 48dp of gaps.
        // For example, on a 1080px wide screen where dp2px maps 48dp to 144px, each side is (1080
        // - 144) / 3 = 312px.
        int deviceIconSize = (AccountManager.getInstance().getScreenWidth() - DensityUtils.dp2px(this, 16 * 3)) / 3;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deviceNameLayout.getLayoutParams();
        params.height = deviceIconSize;
        params.width = deviceIconSize;
        deviceNameLayout.setLayoutParams(params);

        // Paired with removeListener in onDestroy. Each appliance change re-runs initData through
        // onDeviceDataChange.
        DeviceManager.getInstance().addListener(this);
    }


    /**
     * toolbar and toolbarLayout come from BaseActivity; initToolbar must already have created
     * them.
     */
    private void styleToolbar() {
        toolbar.setTitleTextColor(getColorById(R.color.white));
        toolbarLayout.setBackgroundResource(R.color.blue_29a7ff);
        toolbar.setNavigationIcon(R.mipmap.icon_return);
    }

    @Override
    public void initData() {
        // On a re-run from onDeviceDataChange the same intent extras are read again, so the ids
        // never change while the screen is open.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            applianceId = extras.getString("appliance_appliance_id", "");
            serviceId = extras.getString("appliance_service_id", "");
        }

        // A device or service missing from DeviceManager ends the screen with a setup failure
        // toast. The early return keeps every later step from seeing a null entity.
        deviceEntity = DeviceManager.getInstance().getDevice(applianceId);
        if (deviceEntity == null) {
            ToastUtils.show(R.string.msg_setup_fail);
            finish();
            return;
        }

        appliance = deviceEntity.getAppliance(serviceId);
        if (appliance == null) {
            ToastUtils.show(R.string.msg_setup_fail);
            finish();
            return;
        }

        // Model "P2" routes commands through AwsIotClient; any other model uses AwsIotManager.
        isP2 = deviceEntity.getModelName().equals("P2");
        // Defaults to true, so the tip shows on first focus until the user closes it.
        showNameTip = PreferenceUtils.getBoolean(this, "config", "key_config_name_change_is_show", true);

        String name = appliance.getDeviceName();
        String icon = appliance.getDeviceIcon();
        // Icons are stored as numeric strings. For example, "3" gives index 3, while an empty or
        // non-numeric value falls back to index 0.
        try {
            iconIndex = Integer.valueOf(icon);
        } catch (NumberFormatException e) {
            iconIndex = 0;
        }

        setToolbarTitle(name, getResources().getColor(R.color.white));
        topName.setText(name);

        nameEdit.setText(name);
        // Places the cursor after the last character, so typing appends to the current name.
        nameEdit.setSelection(nameEdit.getText().length());

        manufacturerText.setText(deviceEntity.getManufacturer());
        serialText.setText(deviceEntity.getSerial());
        versionText.setText(deviceEntity.getVersion());
        modelText.setText(deviceEntity.getModelName());

        updateViews(appliance);
    }

    /**
     * Maps the appliance state onto the switch, light rows, sliders and icons. A null appliance is
     * shown as off, with the light rows hidden and the unselected icon.
     */
    private void updateViews(AwsAppliance appliance) {
        if (appliance == null) {
            powerSwitch.setChecked(false);
            lightLayout.setVisibility(View.GONE);

            topIcon.setImageResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[iconIndex]);
            middleIcon.setImageResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[iconIndex]);
            return;
        }

        // Outlets hide all light controls. Light bulbs always show brightness, and only models
        // LS1, LB1 and LB3 also show saturation and hue.
        if (appliance.getServiceType().contains(AwsAppliance.DEVICE_SERVICE_TYPE_OUTLET)) {
            lightLayout.setVisibility(View.GONE);
            saturationLayout.setVisibility(View.GONE);
            hueLayout.setVisibility(View.GONE);
        } else if (appliance.getServiceType().contains(AwsAppliance.DEVICE_SERVICE_TYPE_LIGHTBULB)) {
            lightLayout.setVisibility(View.VISIBLE);
            if (appliance.getModelName().equals("LS1") || appliance.getModelName().equals("LB1")
                    || appliance.getModelName().equals("LB3")) {
                saturationLayout.setVisibility(View.VISIBLE);
                hueLayout.setVisibility(View.VISIBLE);
            }

            // An unreachable or switched-off bulb gets disabled sliders with the alternate thumb,
            // and every readout is reset to zero, so no stale level is shown.
            if (appliance.getState() == AwsAppliance.STATE_NO_RESPONSE || !appliance.isBoolValue()) {
                brightnessSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_adjust2));
                brightnessSeekBar.setEnabled(false);
                saturationSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_adjust2));
                saturationSeekBar.setEnabled(false);
                hueSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_adjust2));
                hueSeekBar.setEnabled(false);

                brightnessSeekBar.setProgress(0);
                brightnessText.setText("0%");
                saturationSeekBar.setProgress(0);
                hueSeekBar.setProgress(0);
                saturationText.setText("0%");
                hueText.setText("0°");
            } else {
                brightnessSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_adjust));
                brightnessSeekBar.setEnabled(true);
                saturationSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_adjust));
                saturationSeekBar.setEnabled(true);
                hueSeekBar.setThumb(getResources().getDrawable(R.mipmap.ic_adjust));
                hueSeekBar.setEnabled(true);

                // Brightness and saturation are shown as percentages and hue in degrees. For
                // example, an int value of 40 reads "40%" and a hue level of 120 reads "120°".
                brightnessSeekBar.setProgress(appliance.getIntValue());
                brightnessText.setText(appliance.getIntValue() + "%");
                saturationSeekBar.setProgress(appliance.getIntSatuationLevel());
                hueSeekBar.setProgress(appliance.getIntHueLevel());
                saturationText.setText(appliance.getIntSatuationLevel() + "%");
                hueText.setText(appliance.getIntHueLevel() + "°");
            }
        }

        // The switch shows on only when the appliance responds, reports a boolean value, and that
        // value is true.
        if (appliance.getState() == AwsAppliance.STATE_NO_RESPONSE || !appliance.isBooleanType()) {
            powerSwitch.setChecked(false);
        } else {
            powerSwitch.setChecked(appliance.isBoolValue());
        }

        // Renaming and icon picking are blocked while the appliance does not respond; the icon's
        // click handler opens the logo chooser.
        nameEdit.setEnabled(appliance.getState() != AwsAppliance.STATE_NO_RESPONSE);
        middleIcon.setEnabled(appliance.getState() != AwsAppliance.STATE_NO_RESPONSE);

        int iconRes;
        // Uses the same on/off test as the sliders. For example, with iconIndex 2 and a powered,
        // reachable appliance, both icons become SELECT_DEVICE_LOGO[2].
        if (appliance.getState() == AwsAppliance.STATE_NO_RESPONSE || !appliance.isBoolValue()) {
            iconRes = DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[iconIndex];
        } else {
            iconRes = DeviceLogoEntity.SELECT_DEVICE_LOGO[iconIndex];
        }
        topIcon.setImageResource(iconRes);
        middleIcon.setImageResource(iconRes);
    }

    @Override
    protected void initListeners() {
        // The firmware check runs on open only for reachable devices. automatic true limits the
        // automatic prompt to once per serial.
        if (appliance != null && appliance.getState() != AwsAppliance.STATE_NO_RESPONSE) {
            checkLatestVersion(true);
        }

        updateLayout.setOnClickListener(this);

        // The tip appears when the name field first gains focus. It needs the preference still set
        // and no other popup showing.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && showNameTip && popupWindow == null) {
                    showNameTipPopup();
                }
            }
        });

        infoLayout.setOnClickListener(this);

        // MQTT status changes arrive off the UI thread, so the handling is posted with
        // runOnUiThread. On each Connected status the topics are unsubscribed and subscribed
        // again, through the helper that matches isP2.
        statusCallback = new AWSIotMqttClientStatusCallback() {
            @Override
            public void onStatusChanged(final AWSIotMqttClientStatus status, final Throwable throwable) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info(TAG, "Status = " + String.valueOf(status));
                        if (status == AWSIotMqttClientStatus.Connected) {

                            if (isP2) {
                                awsClient.unsubscribeTopics();
                                awsClient.subscribeTopics();
                            } else {
                                awsManager.unsubscribeDeviceTopics();
                                awsManager.subscribeDeviceTopics();
                            }

                        }
                    }
                });
            }
        };

        if (isP2) {
            awsClient.addStatusCallback(statusCallback);
        } else {
            awsManager.addStatusCallback(statusCallback);
        }

        removeAccessoryView.setOnClickListener(this);

        findViewById(R.id.rl_power_state).setOnClickListener(this);


        // Each slider listener keeps its last progress in its own field. onProgressChanged updates
        // the readout for user drags and for setProgress calls from updateViews alike, and the
        // stored value is what onStopTrackingTouch sends.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                this.progress = progress;
                brightnessText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Commands go out once on release, not on every step. The loading indicator stays
                // until onDeviceDataChange or an error hides it.
                showLoading();
                // The local appliance takes the new level at once, before the command is
                // published.
                appliance.setIntValue(progress);

                if (isP2) {
                    awsClient.publishLevel(appliance, progress);

                    // Dragging brightness to 0 also sends power off and marks the appliance off
                    // locally. P2 uses the string "false", while other models use "0".
                    if (progress == 0) {
                        awsClient.publishSwitch(appliance, "false");
                        appliance.setBoolValue(false);
                    }
                } else {
                    awsManager.setLevel(appliance, progress, "brightnessLevel");

                    if (progress == 0) {
                        awsManager.publishPowerState(appliance, "0");
                        appliance.setBoolValue(false);
                    }
                }
            }
        });


        // Saturation and hue are published only through awsManager, with the field names
        // "satuationLevel" and "hueLevel".
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                this.progress = progress;
                saturationText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showLoading();
                appliance.setIntSatuationLevel(progress);
                awsManager.setLevel(appliance, progress, "satuationLevel");
            }
        });

        hueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                this.progress = progress;
                hueText.setText(progress + "°");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                showLoading();
                appliance.setIntHueLevel(progress);
                awsManager.setLevel(appliance, progress, "hueLevel");
            }
        });


        middleIcon.setOnClickListener(this);
    }

    /**
     * Only a Yes answer starts the removal. It shows the loading indicator and branches on the
     * model name, so P2 uses the HTTP task and others use DeviceApi.
     */
    private void showRemoveDialog() {
        final ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
        confirmDialog.setMessage(getResources().getString(R.string.unregitster_device));
        confirmDialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onYes() {
                confirmDialog.dismiss();
                showLoading();

                if (deviceEntity.getModelName().equals("P2")) {
                    unregisterP2();
                } else {
                    unregisterOther();
                }
            }

            @Override
            public void onNo() {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show(getFragmentManager(), getResources().getString(R.string.delete));
    }

    /**
     * Sends the device id, model name and account email. unregisterCallback turns the result into
     * onUnregistered or an error toast.
     */
    private void unregisterP2() {

        HttpPostTask unregisterTask = new HttpPostTask(this, 4);
        unregisterTask.setCallback(unregisterCallback);
        unregisterTask.execute(deviceEntity.getDeviceId(), deviceEntity.getModelName(), AccountManager.getInstance().getAccount().getEmail());
    }

    /**
     * Deletes by the device's iid. An empty failure message is replaced by the generic unregister
     * failure text.
     */
    private void unregisterOther() {
        DeviceApi.deleteDevice(deviceEntity.getIid(), new ResponseCallback<InfoBaseJson>() {
            @Override
            public void onSuccess(InfoBaseJson response) {
                onUnregistered();
            }

            @Override
            public void onFailure(int code, String msg, InfoBaseJson errorBeanMsg) {
                if (TextUtils.isEmpty(msg)) {
                    msg = getResString(R.string.unregister_fail);
                }

                showError(msg);
            }
        }, TAG);
    }

    /**
     * Runs only after the server accepts a rename. It applies pendingName and iconIndex to the
     * local appliance, asks DeviceManager to refresh, and closes the screen.
     */
    public void renameSuccess() {
        hideLoading();

        appliance.setDeviceName(pendingName);
        appliance.setDeviceIcon(String.valueOf(iconIndex));

        DeviceManager.getInstance().refreshDevices(this);

        ToastUtils.show(getString(R.string.success));

        finish();
    }

    /**
     * The flag is set first, so device-list callbacks caused by removeDevice do not reload data
     * for a removed device.
     */
    public void onUnregistered() {
        unregistered = true;
        hideLoading();
        DeviceManager.getInstance().removeDevice(this, applianceId);

        ToastUtils.show(R.string.unregister_success);

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Saving is the only menu action handled here; the base class still sees every item.
        if (item.getItemId() == R.id.save) {
            saveName(nameEdit.getText().toString().trim());
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: empty, longer than 100 characters, then characters. Spaces are removed
     * before the pattern test, so only letters and digits are allowed. For example, "Living Room
     * 2" passes as "LivingRoom2", while "Lamp-1" is rejected. An unchanged name with an unchanged
     * icon just closes the screen without a request.
     */
    private void saveName(String nameStr) {
        if (TextUtils.isEmpty(nameStr)) {
            ToastUtils.show(R.string.text_is_null);
            nameEdit.requestFocus();
            return;
        }

        if (nameStr.length() > 100) {
            ToastUtils.show(R.string.name_digit_tip);
            nameEdit.requestFocus();
            nameEdit.setSelection(nameStr.length());
            return;
        }

        String regex = "^[a-zA-Z0-9]*[a-zA-Z0-9]$";
        if (!nameStr.replaceAll(" ", "").matches(regex)) {
            ToastUtils.show(R.string.name_not_allow);
            nameEdit.requestFocus();
            nameEdit.setSelection(nameStr.length());
            return;
        }

        if (nameStr.equals(appliance.getDeviceName()) && String.valueOf(iconIndex).equals(appliance.getDeviceIcon())) {
            finish();
            return;
        }

        // Stored before the request, so renameSuccess can apply exactly the name that was sent.
        pendingName = nameStr;
        showLoading();
        if (deviceEntity.getModelName().equals("P2")) {
            renameP2(nameStr);
        } else {
            renameOther(nameStr);
        }
    }

    /**
     * Builds a form-encoded body with URL-encoded values, where spaces become "+". One
     * friendlyName[] and deviceIcon[] pair is added per non-null appliance, in list order, and
     * only the entry matching serviceId gets the new values. For example, if the edited entry
     * comes first and a second entry is named B with icon 0:
     * friendlyName[]=New&deviceIcon[]=3&friendlyName[]=B&deviceIcon[]=0&userEmail=... When there
     * is no email, the body ends with "&".
     */
    private void renameP2(String newName) {
        StringBuilder pay = new StringBuilder("");
        try {
            pay.append("deviceId=" + URLEncoder.encode(deviceEntity.getDeviceId(), "UTF-8") + "&");
            pay.append("softwareVersion=" + URLEncoder.encode(deviceEntity.getVersion(), "UTF-8") + "&");
            pay.append("modelName=" + URLEncoder.encode(deviceEntity.getModelName(), "UTF-8") + "&");

            for (AwsAppliance item : deviceEntity.getAppliances()) {
                if (item == null) {
                    continue;
                }

                if (serviceId.equals(item.getServiceId())) {
                    pay.append("friendlyName[]=" + URLEncoder.encode(newName, "UTF-8") + "&");
                    pay.append("deviceIcon[]=" + URLEncoder.encode(String.valueOf(iconIndex), "UTF-8") + "&");
                } else {
                    pay.append("friendlyName[]=" + URLEncoder.encode(item.getDeviceName(), "UTF-8") + "&");
                    pay.append("deviceIcon[]=" + URLEncoder.encode(item.getDeviceIcon(), "UTF-8") + "&");
                }
            }

            AccountEntity user = AccountManager.getInstance().getAccount();
            if (user != null && !TextUtils.isEmpty(user.getEmail())) {
                pay.append("userEmail=" + URLEncoder.encode(user.getEmail(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpPostTask renameTask = new HttpPostTask(this, 7);
        renameTask.setCallback(renameCallback);
        renameTask.execute(pay.toString());
    }

    /**
     * Sends a name entry for every appliance of the device, each keeping its description, service
     * type and app id. Only the one matching serviceId carries the new name and iconIndex.
     */
    private void renameOther(String newName) {
        DeviceRequestEntity deviceRequestEntity = new DeviceRequestEntity();
        deviceRequestEntity.setDeviceId(deviceEntity.getDeviceId());
        deviceRequestEntity.setUserId(AccountManager.getInstance().getAccount().getUuid());

        List<NameListEntity> nameList = new ArrayList<>();
        for (AwsAppliance item : deviceEntity.getAppliances()) {
            NameListEntity nameListEntity = new NameListEntity();
            nameListEntity.setFriendlyDescription(item.getFriendlyDesc());
            nameListEntity.setServiceType(item.getServiceType());
            nameListEntity.setAppId(item.getAppId());

            if (serviceId.equals(item.getServiceId())) {
                nameListEntity.setDeviceName(newName);
                nameListEntity.setDeviceIcon(String.valueOf(iconIndex));
            } else {
                nameListEntity.setDeviceName(item.getDeviceName());
                nameListEntity.setDeviceIcon(item.getDeviceIcon());
            }

            nameList.add(nameListEntity);
        }
        deviceRequestEntity.setNamelist(nameList);

        submitBind(deviceRequestEntity);
    }

    /**
     * The rename for non-P2 models is submitted as a bind request; success leads to renameSuccess
     * and failure to showError.
     */
    private void submitBind(DeviceRequestEntity request) {
        DeviceApi.bindDevice(request, new ResponseCallback<InfoBaseJson>() {
            @Override
            public void onSuccess(InfoBaseJson response) {
                renameSuccess();
            }

            @Override
            public void onFailure(int code, String msg, InfoBaseJson errorBeanMsg) {
                showError(msg);
            }
        }, TAG);
    }

    /**
     * Only result code 200 counts as success; otherwise the payload text is shown as the error.
     */
    private HttpPostTask.ResponseCallback renameCallback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int resultCode, String payload) {
            if (resultCode == 200) {
                renameSuccess();
            } else {
                showError(payload);
            }
        }
    };

    /**
     * Ends any pending loading state. An empty message falls back to the generic failure text.
     */
    public void showError(String error) {
        hideLoading();

        ToastUtils.show(TextUtils.isEmpty(error) ? getResString(R.string.failed) : error);
    }

    private HttpPostTask.ResponseCallback unregisterCallback = new HttpPostTask.ResponseCallback() {
        @Override
        public void onResult(int resultCode, String payload) {
            if (resultCode == 200) {
                onUnregistered();
            } else {
                String msg = payload;
                if (TextUtils.isEmpty(msg)) {
                    msg = getResString(R.string.unregister_fail);
                }

                showError(msg);
            }
        }
    };

    /**
     * The power row is the tap target for the switch, so the switch's current checked state is
     * read and the opposite is sent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remove_accessory:
                showRemoveDialog();
                break;
            case R.id.rl_power_state:
                // Taps are refused while the appliance does not respond, and ignored while it is
                // still loading from a previous command.
                if (appliance.getState() == AwsAppliance.STATE_NO_RESPONSE) {
                    ToastUtils.show(R.string.no_response);
                    return;
                }

                if (appliance.getState() == AwsAppliance.STATE_LOADING) {
                    return;
                }

                boolean isChecked = powerSwitch.isChecked();
                // The local value flips before publishing. The loading indicator then waits for
                // onDeviceDataChange, and a failed publish only shows the no-response toast.
                appliance.setBoolValue(!isChecked);

                boolean result;
                if (isP2) {
                    result = awsClient.publishSwitch(appliance, isChecked ? "false" : "true");
                } else {
                    result = awsManager.publishPowerState(appliance, isChecked ? "0" : "1");
                }

                if (result && appliance.getState() != AwsAppliance.STATE_NO_RESPONSE) {
                    showLoading();
                } else {
                    ToastUtils.show(R.string.no_response);
                }
                break;
            case R.id.iv_middle_device:
                showLogoPopup();
                break;
            case R.id.rl_update:
                // Firmware info already fetched is compared locally; compare returning 1 means the
                // fetched version is newer. Without it, a fresh check runs with automatic false,
                // which always reports the result.
                if (!TextUtils.isEmpty(fwVersion)) {
                    int ret = VersionUtils.compare(fwVersion, deviceEntity.getVersion());
                    if (ret == 1) {
                        showUpgradeDialog();
                    } else {
                        ToastUtils.show(getResString(R.string.version) + fwVersion + "\n" + getResString(R.string.no_update));
                    }
                } else {
                    showLoading();
                    checkLatestVersion(false);
                }
                break;
        }
    }

    /**
     * Dims the activity window to half opacity while the chooser is open. Dismissing it restores
     * full opacity and clears popupWindow.
     */
    private void showLogoPopup() {
        setWindowAlpha(0.5f);
        View popupLogo = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_logo_choose, null, false);
        setupLogoList(popupLogo);

        popupWindow = new PopupWindow(popupLogo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
                popupWindow = null;
            }
        });
    }

    /**
     * Changes the alpha of this activity's whole window, which dims everything behind the popup.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Shows the logos in a three-column grid with the current iconIndex marked. A pick sets
     * iconIndex to the grid position, which equals the array index because buildLogoList keeps
     * array order. The new icon is shown at once but is stored only through saveName.
     */
    private void setupLogoList(View parent) {
        final List<DeviceLogoEntity> logos = buildLogoList();

        RecyclerView rv = (RecyclerView) parent.findViewById(R.id.rv_logo_choose);
        final DeviceLogoAdapter adapter = new DeviceLogoAdapter(this, logos, iconIndex);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(gridLayoutManager);
        rv.setAdapter(adapter);

        GridSpacingDecoration decoration = new GridSpacingDecoration(DensityUtils.dp2px(this, 32));
        rv.addItemDecoration(decoration);

        adapter.setOnItemClickListener(new ItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                iconIndex = position;
                middleIcon.setImageResource(logos.get(position).getSelectLogoResource());
                topIcon.setImageResource(logos.get(position).getSelectLogoResource());

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Creates one entry per SELECT_DEVICE_LOGO item, and reads UN_SELECT_DEVICE_LOGO at the same
     * index.
     */
    private List<DeviceLogoEntity> buildLogoList() {
        List<DeviceLogoEntity> logos = new ArrayList<>();

        for (int i = 0, size = DeviceLogoEntity.SELECT_DEVICE_LOGO.length; i < size; i++) {
            DeviceLogoEntity entity = new DeviceLogoEntity();
            entity.setImageId(i);
            entity.setUnSelectLogoResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[i]);
            entity.setSelectLogoResource(DeviceLogoEntity.SELECT_DEVICE_LOGO[i]);

            logos.add(entity);
        }

        return logos;
    }

    /**
     * Places an 80dp-tall tip so its bottom edge overlaps the info block by 10dp. For example,
     * with density 3 and the block's top at y 600, the popup is shown at y 600 - 240 + 30 = 390.
     */
    private void showNameTipPopup() {
        int[] leftTop = new int[2];
        infoLayout.getLocationInWindow(leftTop);
        infoLayout.getLocationOnScreen(leftTop);
        int height = DensityUtils.dp2px(this, 80);
        View popupTip = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_name_change_tip, null, false);

        ImageView close = (ImageView) popupTip.findViewById(R.id.iv_popup_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false in the same preference initData reads, so the tip never returns on
                // later visits.
                PreferenceUtils.putBoolean(DeviceDetailsActivity.this, "config", "key_config_name_change_is_show", false);

                showNameTip = false;
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        popupWindow = new PopupWindow(popupTip, ViewGroup.LayoutParams.MATCH_PARENT, height);
        popupWindow.showAtLocation(infoLayout, Gravity.TOP, leftTop[0], leftTop[1] - height + DensityUtils.dp2px(this, 10));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
    }

    /**
     * On a touch-down outside the focused EditText, it hides the keyboard, dismisses any popup and
     * clears the name field's focus, then dispatches normally. Other actions go to the window
     * first and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }

                    nameEdit.clearFocus();
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Only a focused EditText can count as touched outside. Its window location and size form a
     * box, and the bounds are strict. For example, with left 40 and width 200, a touch at x 240
     * counts as outside.
     */
    public boolean isTouchOutside(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();

            return !((ev.getX() > left) && (ev.getX() < right) && (ev.getY() > top) && (ev.getY() < bottom));
        }

        return false;
    }

    /**
     * Each device-list change reloads this screen on the UI thread and clears the loading
     * indicator shown by a slider or the switch. After unregistering, nothing is done.
     */
    @Override
    public void onDeviceDataChange(List<AwsAppliance> appliances) {
        if (unregistered) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();

                initData();
            }
        });
    }

    /**
     * A registered device closes the screen.
     */
    @Override
    public void onDeviceRegisterReport(int logoIndex, String deviceName) {
        finish();
    }

    /**
     * Connection failures reported for an app id do not change this screen.
     */
    @Override
    public void onDeviceAmazonConnectedFail(String appId) {

    }

    /**
     * Undoes the registrations from initViews and initListeners. The callback is removed from the
     * helper that isP2 selects, matching the one it was added to.
     */
    @Override
    protected void onDestroy() {
        if (isP2) {
            awsClient.removeStatusCallback(statusCallback);
        } else {
            awsManager.removeStatusCallback(statusCallback);
        }

        if (upgradeTask != null) {
            upgradeTask.release();
        }

        DeviceManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Fetches the latest firmware info. automatic is true for the quiet check on open; false is a
     * user tap that always reports the outcome.
     */
    private void checkLatestVersion(final boolean automatic) {
        // Only one check task is kept; an earlier one is released before the field is replaced.
        if (upgradeTask != null) {
            upgradeTask.release();
        }

        HttpPostTask.ResponseCallback checkLatestVersionCallback = new HttpPostTask.ResponseCallback() {
            @Override
            public void onResult(int resultCode, String payload) {
                // The loading indicator is hidden for every result. A code other than 200 ends
                // without a message, and a payload missing any of the four keys stops at the
                // JSONException after part of the fields are set.
                Logger.error(TAG, "payload=" + payload);
                hideLoading();
                if (resultCode == 200) {
                    try {
                        JSONObject object = new JSONObject(payload);
                        fwUrl = object.getString("url");
                        fwVersion = object.getString("version");
                        fwDescription = object.getString("description");
                        fwModel = object.getString("model");

                        int ret = VersionUtils.compare(fwVersion, deviceEntity.getVersion());
                        // The update row's hint shows only when the fetched version compares as
                        // newer (result 1).
                        updateHint.setVisibility(ret == 1 ? View.VISIBLE : View.GONE);
                        // With debugEnabled the dialog opens after every check, whatever the
                        // versions.
                        if (HomeApplication.debugEnabled) {
                            showUpgradeDialog();
                        } else if (automatic) {
                            // The automatic prompt uses a per-serial flag that defaults to true.
                            // It is cleared when the dialog opens and set again after an upgrade
                            // completes. For example, the first visit with a newer version shows
                            // the dialog; later visits show only the hint until the upgrade is
                            // done.
                            boolean isShow = PreferenceUtils.getBoolean(getApplicationContext(), "app_share", deviceEntity.getSerial(), true);
                            int ret2 = VersionUtils.compare(fwVersion, deviceEntity.getVersion());
                            if (ret2 == 1 && isShow) {
                                PreferenceUtils.putBoolean(getApplicationContext(), "app_share", deviceEntity.getSerial(), false);
                                showUpgradeDialog();
                            }
                        } else {
                            int ret2 = VersionUtils.compare(fwVersion, deviceEntity.getVersion());
                            if (ret2 == 1) {
                                showUpgradeDialog();
                            } else {
                                ToastUtils.show(getResString(R.string.version) + fwVersion + "\n" + getResString(R.string.no_update));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        // The number given to HttpPostTask is picked by model name: 80 unless P2, LB3, LB2 or
        // DM02CN matches. The model name is the only request argument.
        int platform = 80;
        if (deviceEntity.getModelName().equals("P2")) {
            platform = 8;
        } else if (deviceEntity.getModelName().equals("LB3")) {
            platform = 81;
        } else if (deviceEntity.getModelName().equals("LB2") || deviceEntity.getModelName().equals("DM02CN")) {
            platform = 82;
        }

        upgradeTask = new HttpPostTask(this, platform);
        upgradeTask.setCallback(checkLatestVersionCallback);
        upgradeTask.execute(deviceEntity.getModelName());
    }

    /**
     * P2, LB3, LB2 and DM02CN use P2UpdateDialogFragment; other models use P1UpdateDialogFragment,
     * which also takes the device id. It can be reached from an async callback, so the dialog is
     * skipped once the activity is destroyed.
     */
    private void showUpgradeDialog() {
        if (deviceEntity.getModelName().equals("P2") || deviceEntity.getModelName().equals("LB3") || deviceEntity.getModelName().equals("LB2") || deviceEntity.getModelName().equals("DM02CN")) {
            if (!isDestroyed()) {
                P2UpdateDialogFragment updateDialog = P2UpdateDialogFragment.newInstance(fwVersion, fwUrl, deviceEntity.getHostName());

                updateDialog.setUpgradeInfo(fwModel, fwDescription, deviceEntity.getSerial());
                updateDialog.setCallback(new P2UpdateDialogFragment.UpdateCallback() {
                    @Override
                    public void onUpgradeDone() {
                        PreferenceUtils.putBoolean(getApplicationContext(), "app_share", deviceEntity.getSerial(), true);
                        reportVersionUpdate();
                    }

                });
                updateDialog.show(getFragmentManager(), "UpdateDialogFragment");
            }
        } else {
            if (!isDestroyed()) {
                P1UpdateDialogFragment updateDialog = P1UpdateDialogFragment.newInstance(fwVersion, fwUrl, deviceEntity.getHostName());

                updateDialog.setUpgradeInfo(fwModel, fwDescription, deviceEntity.getDeviceId(), deviceEntity.getSerial());
                updateDialog.setCallback(new P1UpdateDialogFragment.UpdateCallback() {
                    @Override
                    public void onUpgradeDone() {
                        PreferenceUtils.putBoolean(getApplicationContext(), "app_share", deviceEntity.getSerial(), true);
                        reportVersionUpdate();
                    }
                });
                updateDialog.show(getFragmentManager(), "UpdateP1DialogFragment");
            }
        }
    }

    /**
     * Called after a completed upgrade to report the new version for this device, serial and user.
     * Only on success are the local version, the version text and the hint updated; a failure is
     * just logged.
     */
    private void reportVersionUpdate() {
        final DeviceVersionReq req = new DeviceVersionReq();
        req.setDeviceId(deviceEntity.getDeviceId());
        req.setSn(deviceEntity.getSerial());
        req.setUserId(AccountManager.getInstance().getAccount().getUuid());
        req.setVersion(fwVersion);
        DeviceApi.checkDeviceVersion(req, new ResponseCallback<InfoBaseJson>() {
            @Override
            public void onSuccess(InfoBaseJson response) {
                // The log text means the version update succeeded; the version is shown only after
                // the server accepts it.
                Logger.error(TAG, "版本号更新成功");
                deviceEntity.setVersion(fwVersion);
                versionText.setText(fwVersion);
                updateHint.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errorCode, String msg, InfoBaseJson errorResult) {
                Logger.error(TAG, "版本号更新失败");
            }
        }, TAG);
    }
}
