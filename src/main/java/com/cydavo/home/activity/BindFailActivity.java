/*
 * Failure screen for device binding. start() passes the device type as the "device_type" extra.
 * initViews reads it to choose a type-specific text for the second tip, and other types keep the
 * layout's own text. The try-again button simply closes this screen.
 */
package com.cydavo.home.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.entities.DeviceEntity;

public class BindFailActivity extends BaseActivity {
    public static void start(Context context, int deviceType) {
        Intent intent = new Intent(context, BindFailActivity.class);
        intent.putExtra("device_type", deviceType);
        context.startActivity(intent);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_p2_unable_connect);
    }

    @Override
    protected void initViews() {
        initToolbar();
        setupToolbar();
        TextView tipText = (TextView)findViewById(R.id.tv_try_follow_tips2);
        Intent intent = getIntent();
        if(intent != null){
            // A missing extra reads as 0, and the tip is changed only when the type equals one of
            // the three compared constants.
            int deviceType = intent.getIntExtra("device_type", 0);
            if(deviceType == DeviceEntity.TYPE_DEVICE_LB1){
                tipText.setText(getResString(R.string.try_follow_tips2_LB1));
            }else if(deviceType == DeviceEntity.TYPE_DEVICE_LS1){
                tipText.setText(getResString(R.string.try_follow_tips2_LS1));
            }else if(deviceType == DeviceEntity.TYPE_DEVICE_LB2){
                tipText.setText(getResString(R.string.try_follow_tips2_LB2));
            }
        }
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_shut);
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void initListeners() {
        View tryAgain = findViewById(R.id.bt_try_again);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BindingDeviceActivity finishes itself after starting this screen, so closing
                // here returns to the screen that came before binding.
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
