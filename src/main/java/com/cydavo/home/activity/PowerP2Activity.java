/*
 * Prompts the user to power up the chosen model. It reads device_type, picks that model's two logo
 * frames and, for some models, its own title, message and help text. While resumed, a countdown
 * timer swaps the two frames every second. Next opens SetWifiActivity and the help text opens
 * RestorePromptActivity, both with the same type and with this screen left open underneath. Like
 * the device list, the activity stays registered with DeviceManager from initData to onDestroy and
 * closes when a registration is reported.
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
 * 设备上电界面1
 */
public class PowerP2Activity extends BaseActivity implements DeviceListener {

    private static final String TAG = "PowerP2Activity";
    private TextView titleText;
    private TextView msgText;
    private TextView noFlashText;

    private ImageView deviceImage;
    private int deviceType;
    /**
     * P2 frames are the fallback when the type matches no branch in applyDeviceType.
     */
    private int[] logoIds = DeviceLogoEntity.DEVICE_LOGO_P2;

    /**
     * This is non-null only between startBlink and stopBlink, which lets the null check stop a
     * second timer from starting.
     */
    private CountDownTimer blinkTimer;

    /**
     * Entry point used by the device list and the notice screen. The extra key must match the one
     * read in applyDeviceType.
     */
    public static void launch(Context context, int deviceType) {
        Intent intent = new Intent(context, PowerP2Activity.class);
        intent.putExtra("device_type", deviceType);
        context.startActivity(intent);
    }

    private void startBlink() {
        if (blinkTimer == null) {
            // The timer runs 10,000,000 ms at 1,000 ms ticks, about 10,000 ticks or 2.8 hours, and
            // then stops with an empty onFinish until the next onResume.
            blinkTimer = new CountDownTimer(10000000L, 1000) {

                // Because the flag starts false, the first tick shows logoIds[1], the next
                // logoIds[0], and so on. Each logo array therefore needs at least two entries.
                boolean isClose = false;

                @Override
                public void onFinish() {
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // logoIds is read on every tick, so the frames follow whatever applyDeviceType
                    // chose in initViews.
                    deviceImage.setImageResource(isClose ? logoIds[0] : logoIds[1]);
                    isClose = !isClose;
                }
            };
            blinkTimer.start();
        }
    }

    private void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            // Clearing the field lets the next onResume create a fresh timer.
            blinkTimer = null;
        }
    }

    @Override
    public void initData() {
        DeviceManager.getInstance().addListener(this);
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


    @Override
    public void initContentView() {
        setContentView(R.layout.activity_p2_prompt);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        deviceImage = (ImageView) findViewById(R.id.iv_device);
        titleText = (TextView) findViewById(R.id.tv_title);
        msgText = (TextView) findViewById(R.id.tv_msg);
        noFlashText = (TextView) findViewById(R.id.tv_no_flash);
        // This runs after the views are found, because several branches write into the three text
        // views.
        applyDeviceType();
    }

    private void applyDeviceType() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps the P2 default.
            deviceType = intent.getIntExtra("device_type", DeviceEntity.TYPE_DEVICE_P2);
        }
        // P1, P2 and P1EU change only the logo and keep the layout's texts. O1EU reuses the O1US
        // texts, LB1 and LB2 reuse the LS1 Wi-Fi tip, and DM02CN keeps the layout's tip.
        if(deviceType == DeviceEntity.TYPE_DEVICE_P1){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_P1;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_P2){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_P2;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_P1EU){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_P1EU;
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_O1US){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_O1US;
            titleText.setText(R.string.prompt_title_o1us_device);
            msgText.setText(R.string.prompt_text_o1us_device);
            noFlashText.setText(R.string.wifi_tip_o1us);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LS1){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_LS1;
            titleText.setText(R.string.prompt_title_ls1_device);
            msgText.setText(R.string.prompt_text_ls1_device);
            noFlashText.setText(R.string.wifi_tip_ls1);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB1){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_LB1;
            titleText.setText(R.string.prompt_title_lb1_device);
            msgText.setText(R.string.prompt_text_lb1_device);
            noFlashText.setText(R.string.wifi_tip_ls1);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_O1EU){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_O1EU;
            titleText.setText(R.string.prompt_title_o1us_device);
            msgText.setText(R.string.prompt_text_o1us_device);
            noFlashText.setText(R.string.wifi_tip_o1us);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB2){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_LB2;
            titleText.setText(R.string.prompt_title_lb1_device);
            msgText.setText(R.string.prompt_restore_text_lb2_device);
            noFlashText.setText(R.string.wifi_tip_ls1);
        }else if(deviceType == DeviceEntity.TYPE_DEVICE_DM02CN){
            logoIds = DeviceLogoEntity.DEVICE_LOGO_DM02CN;
            titleText.setText(R.string.prompt_title_dm02_device);
            msgText.setText(R.string.prompt_text_dm02_device);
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
                Analytics.onEvent(PowerP2Activity.this, "bind_step2_next");
                // The screen is not finished here, so the user can come back to it from the Wi-Fi
                // step.
                SetWifiActivity.start(PowerP2Activity.this, deviceType);
            }
        });

        noFlashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent(PowerP2Activity.this, "bind_step2_help");
                RestorePromptActivity.launch(PowerP2Activity.this, deviceType);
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
        // A registered device closes this screen.
        finish();
    }

    @Override
    public void onDeviceDataChange(List<AwsAppliance> results) {

    }
}
