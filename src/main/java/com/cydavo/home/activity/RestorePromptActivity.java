/*
 * Shows reset instructions for the chosen model. initViews reads device_type and finds the views,
 * then initData registers with DeviceManager and picks that model's tutorial frames and, for some
 * models, a restore message. initData therefore needs initViews to have run first. While resumed,
 * a timer swaps the two frames every second. Next opens SetWifiActivity with the same type, and a
 * device registration report closes the screen.
 */
package com.cydavo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.controller.binding.DeviceListener;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.entities.DeviceLogoEntity;
import com.cydavo.umeng.Analytics;

import java.util.List;
import com.cydavo.home.entities.DeviceEntity;

/**
 * reset power swich
 */
public class RestorePromptActivity extends BaseActivity implements DeviceListener {

    private int deviceType;

    private CountDownTimer blinkTimer;
    private ImageView deviceImage;
    private TextView restoreMsgText;

    /**
     * P2 tutorial frames are the fallback when the type matches no branch in initData.
     */
    private int[] tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_P2;

    public static void launch(Context context, int deviceType) {
        Intent intent = new Intent(context, RestorePromptActivity.class);
        intent.putExtra("device_type", deviceType);
        context.startActivity(intent);
    }

    private void startBlink() {
        if (blinkTimer == null) {
            // This uses the same timing as the power-up screen: 1,000 ms ticks for up to
            // 10,000,000 ms, restarted on each onResume.
            blinkTimer = new CountDownTimer(10000000L, 1000) {

                boolean isClose = false;

                @Override
                public void onFinish() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // The first tick shows tutorialIds[1], then the frames alternate, so each
                    // array needs at least two entries.
                    deviceImage.setImageResource(isClose ? tutorialIds[0] :tutorialIds[1]);
                    isClose = !isClose;
                }
            };
            blinkTimer.start();
        }
    }

    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
    }

    @Override
    public void initData() {
        DeviceManager.getInstance().addListener(this);
        // P1, P2, P1EU, O1US and O1EU keep the layout's restore message, while LS1, LB1, LB2 and
        // DM02CN set their own.
        if(deviceType == DeviceEntity.TYPE_DEVICE_P1){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_P1;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_P2){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_P2;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_P1EU){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_P1EU;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_O1US){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_O1US;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LS1){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_LS1;
            restoreMsgText.setText(R.string.prompt_restore_text_ls1_device);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB1){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_LB1;
            restoreMsgText.setText(R.string.prompt_restore_text_lb1_device);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_O1EU){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_O1EU;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB2){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_LB2;
            restoreMsgText.setText(R.string.prompt_restore_text_lb2_device);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_DM02CN){
            tutorialIds = DeviceLogoEntity.DEVICE_TUTORIAL_DM02CN;
            restoreMsgText.setText(R.string.prompt_restore_text_dm02_device);
        }
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_p2_restore_prompt);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        // deviceType is read here, before initData branches on it.
        readDeviceType();
        deviceImage = (ImageView) findViewById(R.id.iv_device);
        restoreMsgText = (TextView) findViewById(R.id.tv_restore_mag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBlink();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBlink();
    }

    private void readDeviceType() {
        Intent intent = getIntent();
        if (intent != null) {
            deviceType = intent.getIntExtra("device_type", DeviceEntity.TYPE_DEVICE_P2);
        }
    }


    private void styleToolbar() {
        //toolbar return icon
        toolbar.setNavigationIcon(R.mipmap.ic_return);
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.bt_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent(RestorePromptActivity.this, "bind_step2_help_next");
                // This screen stays open underneath, so back from the Wi-Fi step returns to the
                // instructions.
                SetWifiActivity.start(RestorePromptActivity.this, deviceType);
            }
        });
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
        // A reported registration closes these instructions, as it does the power-up screen and
        // the device list.
        finish();
    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> results) {

    }
}
