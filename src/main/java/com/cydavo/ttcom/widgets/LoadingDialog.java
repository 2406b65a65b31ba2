/*
 * A plain Dialog whose content is the layout resource given at construction.
 */
package com.cydavo.ttcom.widgets;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that shows the given progress layout while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int layout) {
        super(context);
        setContentView(layout);
    }
}
