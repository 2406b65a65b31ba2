/*
 * An Activity that inflates the same layout as UpdateDialog and binds its views to fields. It
 * fills in no version data and attaches no button listeners.
 */
package com.cydavo.online;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VersionUpdateActivity extends AppCompatActivity{
    private TextView latestVersionView;
    private TextView targetSizeView;
    private TextView updateMessageView;
    private CheckBox ignoreCheckBox;
    private Button notNowButton;
    private Button updateNowButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares dialog_version_update with UpdateDialog, so the ids looked up below must stay in
        // that layout.
        setContentView(R.layout.dialog_version_update);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews(){
        // Each cast assumes the layout's widget type; a mismatch throws ClassCastException during
        // onCreate.
        latestVersionView = (TextView) findViewById(R.id.tv_latest_version);
        targetSizeView = (TextView) findViewById(R.id.tv_target_size);
        updateMessageView = (TextView) findViewById(R.id.tv_update_message);
        ignoreCheckBox = (CheckBox) findViewById(R.id.cb_ignore_update);
        notNowButton = (Button) findViewById(R.id.btn_not_now);
        updateNowButton = (Button) findViewById(R.id.btn_update_now);
        LinearLayout ignoreLayout = (LinearLayout) findViewById(R.id.ll_ignore);
    }
}
