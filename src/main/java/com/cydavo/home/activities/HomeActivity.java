/*
 * Hosts two pages, the device grid and the user centre, in one ViewPager. The two tab views flip
 * between the pages, and the add view opens DeviceListActivity.
 */
package com.cydavo.home.activities;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cydavo.home.R;
import com.cydavo.home.activity.DeviceListActivity;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.dialog.HomeFragment;
import com.cydavo.home.dialog.UserCenterFragment;
import com.cydavo.home.usercenter.adapter.FragmentListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen after login: the device grid and the user centre as pages, and the way to add a
 * device.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_home);
    }

    @Override
    protected void initViews() {
        initToolbar();
        setToolbarTitle(R.string.app_name);
        viewPager = (ViewPager) findViewById(R.id.vp_home);
    }

    @Override
    protected void initData() {
        // The order here fixes the page indexes that onClick uses: 0 for HomeFragment, 1 for
        // UserCenterFragment.
        fragments.add(HomeFragment.newInstance());
        fragments.add(UserCenterFragment.newInstance());
        // Needs viewPager, which initViews looks up.
        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void initListeners() {
        // All three views share this activity as their listener, and onClick tells them apart by
        // id.
        findViewById(R.id.tv_tab_home).setOnClickListener(this);
        findViewById(R.id.tv_tab_me).setOnClickListener(this);
        findViewById(R.id.tv_add_device).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_home:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_tab_me:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_add_device:
                openActivity(DeviceListActivity.class, null);
                break;
        }
    }
}
