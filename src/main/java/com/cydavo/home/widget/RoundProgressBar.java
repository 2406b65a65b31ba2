/*
 * One paint is reused for three passes: a grey stroked circle, a blue stroked arc on the same
 * radius, then the number in fill style. setProgress only stores the value and schedules a redraw,
 * so all sizes come from the view's current width and height.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0 to 100) and shows it as a percentage in the middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 draws as 100 and -5 as 0; postInvalidate lets this
        // be called off the UI thread.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        // For a 240 by 240 view the stroke is 20 and the radius 100, so the ring's outer edge sits
        // 10 pixels inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0x28, 0xa7, 0xff));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top and the sweep runs clockwise; progress 25 gives a 90-degree arc.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text's middle sits on cy; the text keeps the blue colour set for the arc.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
