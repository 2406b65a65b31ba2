/*
 * Activity base that pushes itself onto the shared ActivityStack before super.onCreate runs and
 * removes itself after super.onDestroy, so the stack tracks each live instance.
 */
package com.cydavo.ttcom.view.activity;

import android.os.Bundle;

public abstract class StackActivity extends TTBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityStack.getInstance().push(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(StackActivity.this);
    }
}
