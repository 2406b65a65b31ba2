/*
 * Drives the indicator images of an inflated device layout with long-running CountDownTimers that
 * toggle visibility. Two timers alternate the green image, and a third flashes the outer light in
 * bursts. Each start method creates its timer only while the matching field is null, so repeated
 * calls are ignored until stopAll cancels and clears all three. After that they can be started
 * again.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydavo.home.R;

/**
 * P2设备灯闪烁效果
 * 
 */
public class UpgradeP2View extends LinearLayout {
	private Context context;

	private ImageView lightImage, greenImage;

	private CountDownTimer greenBlinkTimer;

	private CountDownTimer greenFlashTimer;

	private CountDownTimer lightPulseTimer;

	public UpgradeP2View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public UpgradeP2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.device_p2_upgrade_view, this, true);
		lightImage = view.findViewById(R.id.iv_device_light);
		greenImage = view.findViewById(R.id.iv_device_green);

	}

	/**
	 * 绿色灯闪烁
	 * 
	 * @param interval
	 */
	public void startBlinking(int interval) {
		if (this.greenBlinkTimer == null) {
			// 10000000 ms is about 2.8 hours, so in practice the toggling runs until stopAll;
			// interval is the tick period in milliseconds.
			this.greenBlinkTimer = new CountDownTimer(10000000, interval) {
				// Starts false, so the first toggle hides the image and the next shows it,
				// alternating every interval.
				boolean visible = false;

				@Override
				public void onTick(long millisUntilFinished) {
					greenImage.setVisibility(visible ? VISIBLE : GONE);
					visible = !visible;

				}

				@Override
				public void onFinish() {

				}
			};
			this.greenBlinkTimer.start();
		}
	}

	/**
	 * 绿色灯闪烁
	 * 
	 * @param interval
	 */
	public void startFlashing(int interval) {
		if (this.greenFlashTimer == null) {
			// Same toggling as startBlinking with its own visible flag; both timers drive
			// greenImage.
			this.greenFlashTimer = new CountDownTimer(10000000, interval) {
				boolean visible = false;

				@Override
				public void onTick(long millisUntilFinished) {
					greenImage.setVisibility(visible ? VISIBLE : GONE);
					visible = !visible;

				}

				@Override
				public void onFinish() {

				}
			};
			this.greenFlashTimer.start();
		}
	}

	/**
	 * 外围灯闪烁3次
	 * 
	 * @param interval
	 */
	public void startPulsing(int interval) {
		if (this.lightPulseTimer == null) {
			this.lightPulseTimer = new CountDownTimer(10000000, interval) {
				boolean visible = false;
				int tick = 0;

				@Override
				public void onTick(long millisUntilFinished) {
					tick++;
					// A cycle is 11 ticks. Ticks 1 to 7 toggle the light (GONE, VISIBLE, GONE,
					// VISIBLE, GONE, VISIBLE, GONE), so it shows three times. Ticks 8 to 10 leave
					// it hidden, and tick 11 resets the counter and flag for the next burst.
					if (tick >= 11) {
						visible = false;
						tick = 0;
						return;
					}

					if (tick <= 7) {
						lightImage.setVisibility(!visible ? GONE : VISIBLE);
						visible = !visible;
					}

				}

				@Override
				public void onFinish() {

				}
			};
			this.lightPulseTimer.start();
		}
	}

	public void stopAll() {
		if (this.greenBlinkTimer != null) {
			this.greenBlinkTimer.cancel();
			this.greenBlinkTimer = null;
		}

		if (this.lightPulseTimer != null) {
			this.lightPulseTimer.cancel();
			this.lightPulseTimer = null;
		}

		if (this.greenFlashTimer != null) {
			this.greenFlashTimer.cancel();
			this.greenFlashTimer = null;
		}
	}
}
