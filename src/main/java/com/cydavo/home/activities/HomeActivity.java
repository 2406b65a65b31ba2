package com.cydavo.home.activities;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;

/**
 * The home screen after login.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}
