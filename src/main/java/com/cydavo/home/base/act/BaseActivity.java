/*
 * Base activity that fixes every screen to portrait, turns on StrictMode VM checks that log leaks,
 * and runs subclass setup through four abstract hooks in a fixed order: content view, views, data,
 * listeners. It reports resume and pause to Analytics. On destroy it cancels pending requests
 * filed under the tag from getRequestTag(). It offers toolbar helpers that need specific view ids
 * in the layout, and it owns a loading dialog, created lazily, that showLoading, hideLoading and
 * onDestroy share.
 */
package com.cydavo.home.base.act;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.http.RequestManager;
import com.cydavo.ttcom.view.activity.StackActivity;
import com.cydavo.ttcom.widgets.LoadingDialog;
import com.cydavo.umeng.Analytics;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends StackActivity {
    protected Toolbar toolbar;
    protected AppBarLayout toolbarLayout;

    private TextView toolbarTitle;

    public FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the content view is inflated, so every subclass is portrait-only unless it
        // overrides this after calling super.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //来检测一些你可能不经意间做的错误操作
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectActivityLeaks()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .detectAll()
                .penaltyLog()
                .build());
        // Order matters: views can only be looked up after initContentView has set the layout, and
        // listeners are attached last, after views and data are ready.
        initContentView();
        initViews();
        initData();
        initListeners();
    }

    protected abstract void initContentView();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        // fragmentManager is assigned only here, so it is still null in onCreate and in all four
        // init hooks; use it only after the first onResume.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A null or empty tag skips the cancel step; otherwise every request filed under this tag
        // is cancelled before teardown.
        String tag = getRequestTag();
        if (!TextUtils.isEmpty(tag))
            RequestManager.getInstance().cancelAll(tag);
        super.onDestroy();
        // Does nothing when no dialog was ever created or it is already hidden.
        hideLoading();
    }


    /**
     * A subclass must call this after its layout is set, because it looks up R.id.toolbar and
     * throws if the id is absent. The navigation button finishes the activity, and the built-in
     * title is hidden so the separate R.id.toolbar_title view can carry the title.
     */
    protected final void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (null == toolbar) {
            throw new IllegalStateException("please add toolbar to xml!");
        }
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarLayout = (AppBarLayout) findViewById(R.id.base_app_bar);
        // The app bar is optional. When it is present, API 21 and above get a translucent status
        // bar through the window flag, and older releases get zero padding instead.
        if (null != toolbarLayout) {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                toolbarLayout.setPadding(0, 0, 0, 0);
            }else {
                Window window = getWindow();
                WindowManager.LayoutParams winParams = window.getAttributes();
                int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                winParams.flags |= bits;
                window.setAttributes(winParams);
            }
        }
    }

    /**
     * Finds the toolbar lazily, so this works even if initToolbar was never called, but the layout
     * must still contain R.id.toolbar.
     */
    protected void setToolbarVisibility(int visibility) {
        if (null == toolbar) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        toolbar.setVisibility(visibility);
    }

    protected void setToolbarTitle(int resId) {
        // Looked up again on every call rather than reused from the field, and a layout without
        // R.id.toolbar_title throws IllegalStateException.
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (null == toolbarTitle) {
            throw new IllegalStateException("please add toolbar to xml!");
        }
        toolbarTitle.setText(resId);
    }

    /**
     * color is a resolved color int, for example from getColorById, not a resource id.
     */
    protected void setToolbarTitle(String title, int color) {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        if (null == toolbarTitle) {
            throw new IllegalStateException("please add toolbar to xml!");
        }
        toolbarTitle.setText(title);
        toolbarTitle.setTextColor(color);
    }

    public String getResString(int resId) {
        return getResources().getString(resId);
    }

    public int getColorById(int resId) {
        return ContextCompat.getColor(this, resId);
    }


    protected LoadingDialog loadingDialog;

    /**
     * The dialog is built once and reused. Touching outside cannot dismiss it, and calling this
     * while it is already showing does nothing.
     */
    public void showLoading() {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this, R.layout.dialog_progress_layout);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 登陆--统计
     */
    public static void profileSignIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    /**
     * 注销登陆--统计
     */
    public static void profileSignOff() {
        MobclickAgent.onProfileSignOff();
    }
}
