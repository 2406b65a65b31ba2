/*
 * Draws a full circle with the rim paint, then a round-capped bar from the top sweeping value
 * percent of the circle, then the value as a whole number with a smaller "%" after it. The colour
 * setters change a paint or field and redraw. setValueAnimated moves value through a ValueAnimator
 * whose update listener writes each step into value and invalidates, and onDraw reads the
 * animator's running state to pick the bar colour.
 */
package com.cydavo.home.widget.circleprogress;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a rim, a bar over it from the top for value percent of the circle, and the value
 * with its unit "%" in the middle. The spin bar colour is kept for the bar while a value animates.
 */
public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int barColor;
    private int spinBarColor;
    private TimeInterpolator interpolator;
    private ValueAnimator animator;
    private float value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(8 * density);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(8 * density);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(36 * density);
        unitPaint.setTextSize(16 * density);
    }

    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void setSpinBarColor(int color) {
        // No redraw is requested; the colour is read at the next draw, and only while an animation
        // is running.
        spinBarColor = color;
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setUnitColor(int color) {
        unitPaint.setColor(color);
        invalidate();
    }

    public void setValueInterpolator(TimeInterpolator interpolator) {
        // Only later setValueAnimated calls use it; when none is set the animator keeps its own
        // default interpolator.
        this.interpolator = interpolator;
    }

    /**
     * Animates from the shown value to value (0 to 100 fills the ring; more stays full).
     */
    public void setValueAnimated(float value, long durationMs) {
        // Cancelling the running animation first stops two listeners from writing value at once;
        // the new one starts from the value shown now, so a change mid-animation continues without
        // a jump.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.value, value);
        animator.setDuration(durationMs);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                CircleProgressView.this.value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arcs sit one rim stroke width (8dp) inside the view on every side, so the whole
        // stroke, caps included, stays on screen.
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        barPaint.setColor(animator != null && animator.isRunning() ? spinBarColor : barColor);
        // 50 sweeps 180 degrees clockwise from the top.
        canvas.drawArc(bounds, -90, 360 * Math.min(value, 100) / 100, false, barPaint);
        // The cast truncates, so 42.7 shows as 42.
        String text = String.valueOf((int) Math.min(value, 100));
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), y, textPaint);
        // The number is centred, so half its width past the centre is its right edge; the unit
        // starts there on the same baseline.
        canvas.drawText("%", bounds.centerX() + textPaint.measureText(text) / 2, y, unitPaint);
    }
}
