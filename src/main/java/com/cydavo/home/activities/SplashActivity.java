/*
 * Prepares the app at launch and chooses the first screen. It initialises DeviceManager, records
 * the display size in AccountManager and applies either the saved language or the system language.
 * On first launch, detected through the "change_launcher_main" preference, it adds a shortcut,
 * clears the flag and opens GuideActivity. On later launches it waits 2 seconds, then opens
 * LoginOrRegisterActivity when no login type is stored (0) and HomeActivity otherwise.
 */
package com.cydavo.home.activities;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.controller.binding.DeviceManager;
import com.cydavo.home.util.AppUtils;
import com.cydavo.ttcom.view.activity.ActivityStack;
import com.cydavo.ttutil.PreferenceUtils;

public class SplashActivity extends BaseActivity {

    @Override
    public void initData() {
        DeviceManager.getInstance().init(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        AccountManager.getInstance().setWidthPixels(width);
        AccountManager.getInstance().setHeightPixels(height);
        int languageId = AccountManager.getInstance().getLanguageIndex();
        // 0 means no language has been chosen, so the system language is used.
        if (languageId == 0) {
            AppUtils.setLanguageCode(getContext(), AppUtils.getSystemLanguage(this));
        }else{
            AppUtils.setLanguageCode(getContext(), AppUtils.getLanguage(this, languageId));
        }

        // A missing preference counts as true, so a fresh install goes to the guide; once the flag
        // is written false the guide is skipped.
        boolean isNewVersion = PreferenceUtils.getBoolean(getApplicationContext(),
                "app_share", "change_launcher_main", true);
        if (isNewVersion) {
            AppUtils.addShortcut(this);
            PreferenceUtils.putBoolean(getApplicationContext(),
                    "app_share", "change_launcher_main", false);
            openActivity(GuideActivity.class, null);
            finish();
        } else {
            // The Handler is created on the thread running initData, and the runnable runs there
            // after 2000 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    ActivityStack.getInstance().finishActivitiesAbove(SplashActivity.class);
                    // LoginActivity stores 1 or 2 here through setLoginType, so any nonzero value
                    // goes straight to HomeActivity.
                    int loginType = AccountManager.getInstance().getLoginType();
                    if (loginType == 0) {
                        openActivity(LoginOrRegisterActivity.class, null);
                    } else {
                        openActivity(HomeActivity.class, null);

                        // Called right after openActivity, so the fade applies to that transition.
                        overridePendingTransition(R.anim.fade_in_anim, R.anim.fade_out_anim);//淡入淡出
                    }
                    finish();
                }
            }, 2000);
        }
    }


    @Override
    public void initContentView() {
        // requestWindowFeature has to come before setContentView, otherwise Android throws when
        // the content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }


}
