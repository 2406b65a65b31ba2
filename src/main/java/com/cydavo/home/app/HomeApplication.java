/*
 * Sets up process-wide services when the app starts. It records itself as the shared instance,
 * then initializes the toast, logging, analytics, HTTP, feedback and remote config helpers in
 * order. MultiDex is installed before any of that runs.
 */
package com.cydavo.home.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.cydavo.feedbacklib.FeedbackHelper;
import com.cydavo.http.RequestManager;
import com.cydavo.online.ConfigManager;
import com.cydavo.ttutil.ToastUtils;
import com.cydavo.ttutil.log.Logger;
import com.cydavo.umeng.Analytics;
import com.cydavo.umeng.UmengHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class HomeApplication extends Application {

    private static HomeApplication instance;
    public static boolean debugEnabled;

    public static HomeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any helper starts; until this line runs, getInstance() returns null.
        instance = this;
        boolean isDebugModel = false;
        ToastUtils.init(this);
        Logger.setDebug(isDebugModel);

        UMConfigure.init(this, 1, "");
        Analytics.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        RequestManager.getInstance().init(this);

        FeedbackHelper.init(this, "YOUR_FEEDBACK_APP_KEY");
        ConfigManager.getInstance().fetchRemoteConfig(this);
        UmengHelper.getInstance().init(this);
        UmengHelper.getInstance().start();

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are loaded before the
        // libraries above are used.
        MultiDex.install(this);
    }
}
