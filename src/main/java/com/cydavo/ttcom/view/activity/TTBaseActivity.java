/*
 * Each screen's request tag is its class's simple name, the same text getLogTag gives;
 * openActivity starts another activity with optional extras.
 */
package com.cydavo.ttcom.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: the context, the tag its requests carry, and a shortcut to open another
 * activity.
 */
public abstract class TTBaseActivity extends AppCompatActivity {

    public Context getContext() {
        // The activity itself, returned as a Context.
        return this;
    }

    /**
     * The tag of this screen's requests; BaseActivity cancels them with it on destroy.
     */
    public String getRequestTag() {
        // The simple class name, so a LoginActivity's requests are tagged LoginActivity.
        return getLogTag();
    }

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * 打开新activity的便捷方法
     *
     * @param cls    activity类名
     * @param bundle 传递参数
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
