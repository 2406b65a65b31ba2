/*
 * Shows a square color palette drawn from a drawable resource and publishes each picked color for
 * one appliance. start places the appliance and the drawable id in the extras. initViews reads
 * them first, because the palette drawable needs imageId, then sizes the palette to the screen.
 * initListeners attaches a listener that sends the picker's hue and saturation for that appliance
 * through AwsIotManager on every color change.
 */
package com.cydavo.home.activities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.cydavo.home.R;
import com.cydavo.home.base.act.BaseActivity;
import com.cydavo.home.controller.help.AwsIotManager;
import com.cydavo.home.config.AccountManager;
import com.cydavo.home.entities.AwsAppliance;
import com.cydavo.home.widget.colorpickerview.ColorChangeListener;
import com.cydavo.home.widget.colorpickerview.ColorPickerView;
import com.cydavo.ttutil.DensityUtils;

public class PhotoColorPickerActivity extends BaseActivity {

    private static final String TAG = PhotoColorPickerActivity.class.getSimpleName();
    private ColorPickerView colorPickerView;

    public static void start(Context context, AwsAppliance appliance, int imageId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("appliance_entity", appliance);
        bundle.putInt("appliance_image_id", imageId);
        ((BaseActivity) context).openActivity(PhotoColorPickerActivity.class, bundle);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_photo_color_picker);
    }

    @Override
    public void initData() {
    }

    /**
     * Filled by readIntentExtras; without extras the appliance stays null and imageId stays 0.
     */
    private AwsAppliance appliance;
    private int imageId;

    @Override
    protected void initViews() {
        readIntentExtras();
        initToolbar();
        styleToolbar();
        colorPickerView = (ColorPickerView) findViewById(R.id.colorPickerView);
        // The palette is square and as wide as the screen minus 32dp. For example, a 1080 px
        // screen at density 3 loses 96 px, which gives a 984 by 984 px palette.
        int paletteWidth = AccountManager.getInstance().getScreenWidth() - DensityUtils
                .dp2px(this, 32.0F);

        ViewGroup.LayoutParams imgParam = colorPickerView.getLayoutParams();
        imgParam.width = paletteWidth;
        imgParam.height = paletteWidth;
        colorPickerView.setLayoutParams(imgParam);
        Drawable drawable = ContextCompat.getDrawable(this, imageId);
        colorPickerView.setPaletteDrawable(drawable);

    }

    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            appliance = bundle.getParcelable("appliance_entity");
            imageId = bundle.getInt("appliance_image_id");
        }
    }


    @Override
    protected void initListeners() {
        colorPickerView.setColorListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                float[] hsv = colorPickerView.getColorHSV();
                // Sends the picker's current HSV array on every change callback, with no
                // throttling, to the appliance read from the extras.
                AwsIotManager.getInstance().publishHueSaturation(appliance, hsv);
            }
        });
    }

    private void styleToolbar() {
        setToolbarTitle(R.string.change_color);
        toolbar.setNavigationIcon(R.mipmap.icon_return);
        toolbar.setTitleTextColor(getColorById(R.color.white));
        toolbarLayout.setBackgroundResource(R.color.transparent);
    }
}
