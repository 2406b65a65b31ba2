/*
 * Inflates a card holding a background, a device logo and a name, and switches it between an
 * orange selected look and a gray unselected look. initView applies showSelected and then
 * showUnselected, so the card starts out unselected.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavo.home.R;
import com.cydavo.home.entities.DeviceLogoEntity;

/**
 * 自定义widget
 * 
 */
public class WidgetCusView extends LinearLayout {
	private Context context;

	private LinearLayout container;
	private ImageView deviceLogo;
	private TextView deviceName;

	/**
	 * Index into the parallel selected and unselected logo arrays; it stays 0 here, so both arrays
	 * need at least one entry.
	 */
	private int deviceIndex = 0;

	public WidgetCusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public WidgetCusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.custom_widget_view, this, true);
		container = view.findViewById(R.id.ll_bg);
		deviceLogo = view.findViewById(R.id.iv_device);
		deviceName = view.findViewById(R.id.tv_device_name);

		showSelected();
		showUnselected();
	}

	private void showSelected() {
		this.container.setBackgroundResource(R.drawable.orange_radius);
		// Logo and text color change together with the background, so all three show the same
		// state.
		this.deviceLogo.setImageResource(DeviceLogoEntity.SELECT_DEVICE_LOGO[this.deviceIndex]);
		this.deviceName.setTextColor(getContext().getResources().getColor(R.color.white));
	}

	private void showUnselected() {
		this.container.setBackgroundResource(R.drawable.gray_radius);
		this.deviceLogo.setImageResource(DeviceLogoEntity.UN_SELECT_DEVICE_LOGO[this.deviceIndex]);
		this.deviceName.setTextColor(getContext().getResources().getColor(R.color.white_66ff));
	}
}
