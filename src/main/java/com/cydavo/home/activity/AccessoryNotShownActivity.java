/*
 * Shows a static layout under a transparent toolbar with a return-arrow navigation icon; it loads
 * no data and sets no listeners.
 */
package com.cydavo.home.activity;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;

public class AccessoryNotShownActivity extends BaseActivity {
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_accessory_not_shown);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initViews() {
        initToolbar();
        setupToolbar();
    }

    private void setupToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_return);
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }

    @Override
    protected void initListeners() {

    }
}
