/*
 * Animates a filled water wave whose level rises from the bottom of the view, with the fill
 * percentage drawn as text. onMeasure builds the wave points once. A java.util.Timer task every 10
 * ms posts a message to refreshHandler, which shifts the points right, lifts the level and
 * invalidates. onDraw joins the points with quadratic curves and closes the shape along the bottom
 * edge. Focus changes restart the task, and detaching stops the timer.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View {
	private int viewWidth, viewHeight;// 控件的宽，高
	private float waveLength = 200;// 波长
	private float phase;// 初相角(相位差)
	private float amplitude = 80;// 设置波纹振幅(峰值)
	private float waterLevel;// 水位(距底部长度)
	private float waveOffset;// 波峰的水平偏移量
	private Paint textPaint, wavePaint;// 绘制文字的画笔、绘制水波纹的画笔
	private Timer timer;
	private boolean measured = false;
	private List<WavePoint> wavePoints;
	private Path wavePath;

	private RefreshTask refreshTask;

	public WaveView(Context context) {
		super(context);
		initPaints();
	}

	public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints();
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * Returns every point to its onMeasure x, a quarter wavelength apart starting one wavelength
	 * left of the view, and realigns the closing edge with the first point.
	 */
	private void resetWavePoints() {
		waveOffset = -waveLength;
		for (int i = 0; i < wavePoints.size(); i++) {
			wavePoints.get(i).setX(i * waveLength / 4 - waveLength);
		}
	}

	private void initPaints() {
		wavePoints = new ArrayList<WavePoint>();
		timer = new Timer();

		wavePaint = new Paint();
		wavePaint.setAntiAlias(true);// 抗锯齿
		wavePaint.setStyle(Paint.Style.FILL);// 填充
		wavePaint.setColor(Color.BLUE);

		textPaint = new Paint();// 绘制文本的画笔
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(30);

		wavePath = new Path();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		scheduleRefresh();
	}

	private void scheduleRefresh() {
		// Cancelling the old task first keeps repeated focus changes from stacking several 10 ms
		// tasks; the timer is recreated after onDetachedFromWindow discarded it.
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (timer == null) {
			timer = new Timer();
		}
		refreshTask = new RefreshTask(refreshHandler);
		timer.schedule(refreshTask, 0, 10);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The timer thread ends with the view; scheduleRefresh makes a new one once the view has
		// focus again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		refreshHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only the first measure sets the geometry; later size changes keep it.
		if (!measured) {
			measured = true;
			viewHeight = getMeasuredHeight();
			viewWidth = getMeasuredWidth();
			waterLevel = viewHeight;
			amplitude = viewWidth / 2.5f;
			waveLength = viewWidth * 4;
			waveOffset = -waveLength;
			// 计算屏幕内需要绘制的点的数目
			int count = (int) Math.round(viewWidth / waveLength + 0.5);
			// 生成实现计算好的路径需要的点，在实际绘制时，还需要在额外生成两个点实现闭合（看onDraw函数）
			for (int i = 0; i < count * 4 + 5; i++) {
				// 生成路径上的点，保存起来，用来在 onDraw 中绘图
				// 生成点的X坐标
				float x = i * waveLength / 4 - waveLength;
				// With waveLength four times the width, count rounds 0.75 to 1, so nine points are
				// made. For example, width 400 gives waveLength 1600, amplitude 160 and x from
				// -1600 to 1600 in steps of 400. By i % 4 the y values repeat level,
				// level+amplitude, level, level-amplitude, one full wave per four points.
				float y = 0;
				switch (i % 4) {
					case 0:
					case 2:
						y = waterLevel;
						break;
					case 1:
						y = waterLevel + amplitude;
						break;
					case 3:
						y = waterLevel - amplitude;
						break;
				}
				wavePoints.add(new WavePoint(x, y));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 绘制波浪路径
		wavePath.reset();
		// Relies on the points from onMeasure. quadTo uses odd points as controls and even points
		// as ends, so nine points give four curves and leave i at 8, the last point.
		wavePath.moveTo(wavePoints.get(0).getX(), wavePoints.get(0).getY());
		int i = 0;
		for (; i < wavePoints.size() - 2; i = i + 2) {
			wavePath.quadTo(wavePoints.get(i + 1).getX(), wavePoints.get(i + 1).getY(), wavePoints.get(i + 2).getX(),
					wavePoints.get(i + 2).getY());
		}
		wavePath.lineTo(wavePoints.get(i).getX(), viewHeight);// 波峰一端
		// waveOffset starts at the first point's x and moves with it by 1.7 each tick, so this
		// corner sits under the first point and close() seals the left side.
		wavePath.lineTo(waveOffset, viewHeight);// 波谷一端
		wavePath.close();// 闭合
		// After the path, the text shows how far the level has risen: height 400 and waterLevel
		// 300 give (1 - 0.75) * 100 = 25%, drawn midway between the lower wave line and the
		// bottom.
		canvas.drawPath(wavePath, wavePaint);// 绘制波浪
		// 绘制百分比文字
		canvas.drawText((int) ((1f - waterLevel / viewHeight) * 100) + "%", viewWidth / 2,
				waterLevel + amplitude + (viewHeight - waterLevel - amplitude) / 2, textPaint);
	}

	/**
	 * Built with the default constructor, the Handler runs on the thread that created the view, so
	 * the timer thread only posts messages and every state change and invalidate happens here.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 波形的初相角左移
			phase += 1.7f;
			// 更新波形的水位
			waterLevel -= .1f;
			// The level rises 0.1 px per tick, so a 400 px view fills after 4000 ticks and then
			// stays at 0, shown as 100%.
			if (waterLevel < 0f) {
				waterLevel = 0;
			}
			waveOffset += 1.7f;
			// 平移各点并按新水位更新其Y坐标
			for (int i = 0; i < wavePoints.size(); i++) {
				wavePoints.get(i).setX(wavePoints.get(i).getX() + 1.7f);
				switch (i % 4) {
					case 0:
					case 2:
						wavePoints.get(i).setY(waterLevel);
						break;
					case 1:
						wavePoints.get(i).setY(waterLevel + amplitude);
						break;
					case 3:
						wavePoints.get(i).setY(waterLevel - amplitude);
						break;
				}
			}
			// phase counts the same 1.7 px steps as the shift, so after about one wavelength (942
			// ticks for 1600) the points jump back to their start positions instead of drifting
			// off the view.
			if (phase >= waveLength) {
				phase = 0;
				resetWavePoints();
			}
			invalidate();
		}
	};

	class WavePoint {
		private float x, y;

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}

		public WavePoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	class RefreshTask extends TimerTask {
		Handler handler;

		public RefreshTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}
}
