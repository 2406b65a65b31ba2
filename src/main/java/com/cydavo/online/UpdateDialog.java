/*
 * A non-cancelable, full-width dialog that shows the version, size and description from
 * UpdateVersionEntityRes, with an optional "ignore this version" row and Not Now / Update Now
 * buttons. Update Now hands the URL and APK name to UpdateUtils.downloadApk, and Not Now may
 * record an ignore flag through UpdateAgent.ignoreVersion. Both buttons dismiss the dialog before
 * they notify the optional UpdateActionListener. Which controls appear depends on the installed
 * version code compared with forceUpdate and on the ignoreShow flag.
 */
package com.cydavo.online;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavo.online.entity.UpdateVersionEntityRes;

/**
 * 版本更新对话框
 */

public class UpdateDialog extends Dialog {
    private TextView versionText;
    private TextView sizeText;
    private TextView messageText;
    private CheckBox ignoreCheckBox;
    private Button notNowButton;
    private Button updateNowButton;

    UpdateDialog(final Context context,
                 final UpdateVersionEntityRes res,
                 final UpdateActionListener listener) {
        super(context,R.style.DialogStyle);
        // A null res returns before the layout is set, so the dialog has no content and no
        // listeners.
        if(res==null)
            return;
        setContentView(R.layout.dialog_version_update);
        // The back key and outside touches cannot close it, so only the two buttons dismiss it.
        setCancelable(false);
        Window window = getWindow();
        // getWindow may be null. The size and gravity are changed only when the attributes are
        // available.
        WindowManager.LayoutParams params = window != null ? window.getAttributes() : null;
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        versionText = (TextView) findViewById(R.id.tv_latest_version);
        sizeText = (TextView) findViewById(R.id.tv_target_size);
        messageText = (TextView) findViewById(R.id.tv_update_message);
        ignoreCheckBox = (CheckBox) findViewById(R.id.cb_ignore_update);
        notNowButton = (Button) findViewById(R.id.btn_not_now);
        updateNowButton = (Button) findViewById(R.id.btn_update_now);
        LinearLayout ignoreLayout = (LinearLayout) findViewById(R.id.ll_ignore);
        // Tapping anywhere in the row flips the checkbox, which makes the target larger than the
        // box itself.
        ignoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ignoreCheckBox.setChecked(!ignoreCheckBox.isChecked());
            }
        });

        versionText.setText(res.getVersion());
        sizeText.setText(res.getSize());
        messageText.setText(res.getDescription());

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written only if the box is checked at the moment Not Now is pressed.
                if(ignoreCheckBox.isChecked())
                    UpdateAgent.ignoreVersion(context,res.getCode());
                dismiss();
                if(null!=listener)
                    listener.onCancel();
            }
        });
        updateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateUtils.downloadApk(context,res.getUrl(),res.getApkName());
                dismiss();
                if(null!=listener)
                    listener.onUpdate();
            }
        });

//        当前应用版本<=强制更新版本
        int versionCode = UpdateUtils.getVersionCode(context);
        // Example: with forceUpdate 30, installed 30 gets the forced layout, and installed 31
        // falls through to the ignoreShow check. In the forced layout both buttons are bound
        // again, so Not Now never writes an ignore flag and the ignore row is hidden.
        if(versionCode<=res.getForceUpdate()){
            ignoreLayout.setVisibility(View.GONE);
            notNowButton.setVisibility(View.VISIBLE);
            notNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if(null!=listener)
                        listener.onCancel();
                }
            });
            updateNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateUtils.downloadApk(context,res.getUrl(),res.getApkName());
                    dismiss();
                    if(null!=listener)
                        listener.onUpdate();
                }
            });
        } else if(!res.isIgnoreShow()){
            // A dialog that is not forced keeps the ignore row only while isIgnoreShow is true,
            // and checkForceUpdate sets it to false.
            ignoreLayout.setVisibility(View.GONE);
        }
    }
}
