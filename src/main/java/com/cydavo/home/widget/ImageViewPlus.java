/*
 * Lets ImageView draw the image first, then strokes a rectangle over the view's edges with one
 * anti-aliased paint, whose colour setBorderColor changes before asking for a redraw.
 */
package com.cydavo.home.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws a border of the colour given to setBorderColor around its picture.
 */
public class ImageViewPlus extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3dp, so at density 2 it is 6 pixels wide.
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the rectangle by half the width keeps the
        // whole border inside the view: a 6-pixel stroke is drawn on a rectangle 3 pixels in.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
