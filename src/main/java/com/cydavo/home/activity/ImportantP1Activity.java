/*
 * Shows a model-specific notice before the power-up step. It reads device_type, picks a message
 * pattern and a detail string for that model, and renders them as HTML. Next logs the step-1
 * event, opens PowerP2Activity with the same type and closes this screen, so going back from there
 * returns to the device list.
 */
package com.cydavo.home.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.util.HtmlUtils;
import com.cydavo.umeng.Analytics;
import com.cydavo.home.entities.DeviceEntity;

/**
 * p1 重要声明界面
 */
public class ImportantP1Activity extends BaseActivity {

    private int deviceType;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_p1_important);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();

        // This must run before the branches below, or deviceType stays 0 and no text is chosen.
        readDeviceType();

        TextView msgText = (TextView) findViewById(R.id.tv_msg);

        // A type matching none of the five branches keeps both strings empty, so the text view is
        // blank.
        String msg = "";
        String msg2 = "";
        if (deviceType == DeviceEntity.TYPE_DEVICE_P1) {
            msg = getResString(R.string.important_mag_p1);
            msg2 = getResString(R.string.important_mag_p12);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_P1EU) {
            msg = getResString(R.string.important_mag_p1eu);
            msg2 = getResString(R.string.important_mag_p1eu2);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_O1US) {
            msg = getResString(R.string.important_mag_o1us);
            msg2 = getResString(R.string.important_mag_o1us2);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_LB1) {
            msg = getResString(R.string.important_mag_lb1);
            msg2 = getResString(R.string.important_mag_lb12);
        } else if (deviceType == DeviceEntity.TYPE_DEVICE_O1EU) {
            msg = getResString(R.string.important_mag_o1eu);
            msg2 = getResString(R.string.important_mag_o1eu2);
        }

        // msg is a format pattern, and its placeholder receives msg2 after HtmlUtils.wrapBoldTt
        // has wrapped it. The combined string is then parsed as HTML. A pattern without a
        // placeholder drops msg2.
        msgText.setText(Html.fromHtml(String.format(msg,HtmlUtils.wrapBoldTt(msg2))));
    }

    private void readDeviceType() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default P2 type has no branch above, so a missing extra leads to a blank notice.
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
                Analytics.onEvent(ImportantP1Activity.this, "bind_step1_next");
                PowerP2Activity.launch(ImportantP1Activity.this, deviceType);
                // This screen closes, so back from the power-up screen skips it.
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
