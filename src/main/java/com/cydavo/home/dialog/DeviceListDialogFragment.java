/*
 * Shows a titled, vertical RecyclerView list inside a dialog that closes when the user taps
 * outside it. Callers configure it through the setters before the dialog is built. onCreateDialog
 * reads every field once, so a setter called afterwards has no effect on a dialog already showing.
 * The window's gravity and width come from the fields and are applied together at the end.
 */
package com.cydavo.home.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavo.home.R;

public class DeviceListDialogFragment extends DialogFragment {
    /**
     * Captured in onCreate and used as the context for the Dialog and the inflater in
     * onCreateDialog.
     */
    private Activity activity;

    private RecyclerView.Adapter adapter;

    private RecyclerView recyclerView;

    private TextView titleView;
    private String title;
    /**
     * By default the title is left-aligned and vertically centred.
     */
    private int titleGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

    /**
     * This field, background and listLayoutParams are each applied only when they are non-null.
     */
    private Drawable headerBackground;
    private Drawable background;

    private LinearLayout.LayoutParams listLayoutParams;

    private int gravity = Gravity.CENTER;
    /**
     * The dialog spans the width unless setWidth is called.
     */
    private int width = WindowManager.LayoutParams.MATCH_PARENT;

    public DeviceListDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses R.style.dialog, and its title bar is removed before the content view is
        // set.
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_list, null, false);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Whatever adapter setAdapter stored is attached here. If none was set, the list stays
        // empty.
        recyclerView.setAdapter(adapter);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setGravity(titleGravity);
        titleView.setText(title);

        Window window = dialog.getWindow();

        // Gravity and width are written into the window's attribute object. They take effect only
        // when setAttributes runs, after the view changes below.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = gravity;
        params.width = width;

        // When this is null, the RecyclerView keeps the layout parameters from dialog_list.
        if (null != listLayoutParams) {
            recyclerView.setLayoutParams(listLayoutParams);
        }

        if (null != headerBackground) {
            view.findViewById(R.id.ll_header).setBackground(headerBackground);
        }

        if (null != background) {
            view.setBackground(background);
        }

        window.setAttributes(params);

        return dialog;
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog is the only place the
     * adapter is attached.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts pixel sizes or WindowManager.LayoutParams constants such as MATCH_PARENT, because
     * the value goes straight into params.width.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitleGravity(int titleGravity) {
        this.titleGravity = titleGravity;
    }
}
