/*
 * Shows a centered, title-less confirmation dialog with one message and Yes/No buttons, and
 * reports the choice through ConfirmListener. The message and listener must be set before the
 * dialog is built, because onCreateDialog copies the message into the title view only once and
 * later setMessage calls do not refresh it.
 */
package com.cydavo.home.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydavo.home.R;

public class ConfirmDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView yesView;
    private TextView noView;

    /**
     * Defaults to empty, so the title view shows blank text if setMessage is never called before
     * the dialog is built.
     */
    private String message = "";

    private Activity activity;

    private ConfirmListener listener;

    /**
     * 是否正在显示中
     */
    private boolean showing = false;

    /**
     * 窗口宽度
     */
    private int width = WindowManager.LayoutParams.WRAP_CONTENT;

    public interface ConfirmListener {
        void onYes();

        void onNo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onCreateDialog runs after onCreate and needs this context to build
        // the dialog and inflate its layout.
        activity = getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_single_dialog_fragment, null, false);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        yesView = (TextView) view.findViewById(R.id.tv_yes);
        noView = (TextView) view.findViewById(R.id.tv_no);

        titleView.setText(message);
        yesView.setOnClickListener(this);
        noView.setOnClickListener(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // width is never changed inside this class, so the window always wraps its content
        // horizontally while staying centered.
        params.width = width;

        window.setAttributes(params);

        return dialog;
    }

    public void setMessage(String msg) {
        this.message = msg;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Yes does not dismiss, so the dialog stays open unless the listener closes it.
            case R.id.tv_yes:

                if (listener != null) {
                    listener.onYes();
                }
                break;

            case R.id.tv_no:

                // No dismisses first, so onNo runs after the dialog has already been taken down.
                dismiss();
                if (listener != null) {
                    listener.onNo();
                }

                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // showing is raised before super.show and lowered after super.dismiss, so it tracks only
        // the show and dismiss calls made through this fragment.
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }
}
