/*
 * Hosts a ColorPickerView and publishes hue and saturation to one appliance whenever the picked
 * colour changes. The picker type in the arguments chooses the palette image: 0 and 1 select two
 * different drawables, and any other value keeps the view's own palette. initData reads the
 * arguments, sets the palette and attaches the listener, so it relies on initViews having found
 * the view and on onAttach having stored the context first.
 */
package com.cydavo.home.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydavo.home.R;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.widget.colorpickerview.ColorChangeListener;
import com.cydavo.home.widget.colorpickerview.ColorPickerView;
import com.cydavo.ttcom.view.fragment.BaseFragment;

public class ColorPickerFragment extends BaseFragment {

    private static final String TAG = "ColorPickerFragment";
    /**
     * Stored in onAttach and used only to load the palette drawables.
     */
    private Context context;

    private ColorPickerView colorPickerView;

    private AwsAppliance appliance;

    private int pickerType;

    public ColorPickerFragment() {

    }

    public static ColorPickerFragment newInstance(AwsAppliance appliance, int pickerType) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("appliance_entity", appliance);
        bundle.putInt("color_picker_type", pickerType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frgment_color_picker, container, false);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, pickerType stays 0, which selects the first palette below.
            appliance = bundle.getParcelable("appliance_entity");
            pickerType = bundle.getInt("color_picker_type");
        }

        // Types other than 0 or 1 skip both branches and leave the palette as the view sets it up.
        if (pickerType == 0) {
            colorPickerView.setPaletteDrawable(ContextCompat.getDrawable(context, R.mipmap.bg_color));
        } else if (pickerType == 1) {
            colorPickerView.setPaletteDrawable(ContextCompat.getDrawable(context, R.mipmap.bg_baise));
        }

        colorPickerView.setColorListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                // The HSV is read back from the view rather than converted from the color
                // argument, so the published values follow the view's own HSV state.
                float[] hsv = colorPickerView.getColorHSV();
                // One publish is sent for each change callback, with no throttling in this class.
                AwsIotManager.getInstance().publishHueSaturation(appliance, hsv);
            }
        });
    }

    @Override
    public void initViews() {
        colorPickerView = (ColorPickerView) findView(R.id.colorPickerView);
    }
}
