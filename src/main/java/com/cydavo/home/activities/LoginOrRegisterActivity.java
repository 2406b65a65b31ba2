/*
 * Entry screen with a transparent toolbar and two buttons, one that opens LoginActivity and one
 * that opens RegisterActivity; it loads no data.
 */
package com.cydavo.home.activities;

import android.view.View;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;

public class LoginOrRegisterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void initContentView() {
        setContentView(R.layout.acitivity_login_register);
    }

    @Override
    protected void initViews() {
        initToolbar();
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_tologin).setOnClickListener(this);
        findViewById(R.id.btn_tojoin).setOnClickListener(this);
    }

    /**
     * Each button starts its screen without extras, so LoginActivity falls back to the saved
     * last-login email.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_tologin:
                openActivity(LoginActivity.class,null);
                break;
            case R.id.btn_tojoin:
                openActivity(RegisterActivity.class,null);
                break;

        }
    }
}
