/*
 * Draws two filled wave shapes along the top of the view that scroll every frame. onDraw moves the
 * shared phase and rebuilds both paths from the bottom-left corner across the width and down to
 * the bottom-right. It then schedules its own next draw after 20 ms, so the animation continues
 * for as long as the view keeps being drawn.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.cydavo.home.R;

public class WaveView3 extends View {
	private Paint frontPaint, backPaint;
	private Path frontPath, backPath;
	private DrawFilter drawFilter;

	private float phase;

	public WaveView3(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context);
	}

	public WaveView3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	private void initPaints(Context context) {
		this.frontPath = new Path();
		this.backPath = new Path();
		this.frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.frontPaint.setAntiAlias(true);// 抗锯齿
		this.frontPaint.setStyle(Paint.Style.FILL);
		this.frontPaint.setColor(context.getResources().getColor(R.color.gray_f6));

		this.backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.backPaint.setAntiAlias(true);// 抗锯齿
		this.backPaint.setStyle(Paint.Style.FILL);
		this.backPaint.setColor(context.getResources().getColor(R.color.gray_f6));
		this.backPaint.setAlpha(0x50);
		// Forces anti-aliasing and bitmap filtering on every paint drawn through the canvas in
		// onDraw.
		this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(this.drawFilter);
		this.frontPath.reset();
		this.backPath.reset();

		// 相位偏移，使sin和cos波纹移动
		this.phase -= 0.1f;

		// 频率
		double radiansPerPixel = (2 * Math.PI) / getWidth();

		// 波纹起点
		this.frontPath.moveTo(0, getHeight());
		this.backPath.moveTo(0, getHeight());

		// 每20像素计算一个点
		for (float x = 0; x <= getWidth() + 20; x += 20) {
			double rad = x * radiansPerPixel;
			// One period spans the width; front y stays within 2 to 18 px and back y within -8 to
			// 8 px. For example, at x = width/4 with phase 0 these are 10 and 8. Points run up to
			// 20 px past the right edge so the curve reaches it.
			float frontPathY = (float) (10 + (8 * Math.cos(rad + this.phase)));
			float backPathY = (float) (8 * Math.sin(rad + this.phase));
			this.frontPath.lineTo(x, frontPathY);
			this.backPath.lineTo(x, backPathY);
		}

		this.frontPath.lineTo(getWidth(), getHeight());
		this.backPath.lineTo(getWidth(), getHeight());
		canvas.drawPath(this.frontPath, this.frontPaint);
		// The back wave is drawn over the front in the same color at alpha 0x50, so the front
		// shows through it.
		canvas.drawPath(this.backPath, this.backPaint);
		postInvalidateDelayed(20);
	}

	public void setOnWaveAnimationListener(OnWaveAnimationListener l) {
		this.waveListener = l;
	}

	public interface OnWaveAnimationListener {

	}

	private OnWaveAnimationListener waveListener;
}
