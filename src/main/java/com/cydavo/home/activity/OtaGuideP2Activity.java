/*
 * Shows the upgrade guide with three UpgradeP2View indicators. Each runs its own animation only
 * while the screen is in the foreground: onResume starts them with the numbers given and onPause
 * stops all three, so they restart each time the screen returns. The toolbar is tinted blue and
 * titled with the upgrade tip.
 */
package com.cydavo.home.activity;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.widget.UpgradeP2View;

/**
 * update view
 */
public class OtaGuideP2Activity extends BaseActivity {

    private UpgradeP2View processView;
    private UpgradeP2View successView;
    private UpgradeP2View failView;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_ota_guide_p2);
    }

    @Override
    protected void initViews() {
        initToolbar();
        styleToolbar();
        processView = (UpgradeP2View) findViewById(R.id.iv_process);
        successView = (UpgradeP2View) findViewById(R.id.iv_success);
        failView = (UpgradeP2View) findViewById(R.id.iv_fail);
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each view gets a different mode. Calling stopAll in onPause is what keeps the next
        // onResume from stacking a second animation.
        processView.startBlinking(150);
        failView.startFlashing(1200);
        successView.startPulsing(1200);
    }

    @Override
    protected void onPause() {
        super.onPause();
        processView.stopAll();
        failView.stopAll();
        successView.stopAll();
    }

    private void styleToolbar() {
        //设置标题颜色
        toolbar.setTitleTextColor(getColorById(R.color.white));
        // The toolbar and its container layout get the same blue, so no edge of another color
        // shows.
        toolbar.setBackgroundResource(R.color.blue_28a7ff);

        toolbarLayout.setBackgroundResource(R.color.blue_28a7ff);
        setToolbarTitle(R.string.upgrade_tip);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
