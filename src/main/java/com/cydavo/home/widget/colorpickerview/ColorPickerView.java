/*
 * Stretches the palette drawable over the whole view on each draw. On a touch down or move it
 * scales the finger's position into the palette bitmap, reads that pixel, keeps it as the current
 * colour and passes it to the listener; getColorHSV converts the kept colour. Until a pixel is
 * picked the colour is white.
 */
package com.cydavo.home.widget.colorpickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a palette drawable stretched over the view. A touch or drag picks the palette pixel under
 * the finger and reports it to the listener.
 */
public class ColorPickerView extends View {
    private Drawable palette;
    private ColorChangeListener colorListener;
    private int color = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaletteDrawable(Drawable drawable) {
        palette = drawable;
        invalidate();
    }

    public void setColorListener(ColorChangeListener listener) {
        colorListener = listener;
    }

    public float[] getColorHSV() {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (palette != null) {
            // Bounds are reset on every draw so the palette follows any size change.
            palette.setBounds(0, 0, getWidth(), getHeight());
            palette.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Picking needs the bitmap behind a BitmapDrawable and a laid-out view; the width and
        // height checks also keep the scaling below from dividing by zero.
        if (!(palette instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            Bitmap bitmap = ((BitmapDrawable) palette).getBitmap();
            // The touch is scaled from view to bitmap pixels and clamped, since a drag can leave
            // the view: a 300-wide view over a 100-wide bitmap maps x 150 to 50, and x -20 to 0.
            int x = Math.max(0, Math.min(bitmap.getWidth() - 1, (int) (event.getX() * bitmap.getWidth() / getWidth())));
            int y = Math.max(0, Math.min(bitmap.getHeight() - 1, (int) (event.getY() * bitmap.getHeight() / getHeight())));
            color = bitmap.getPixel(x, y);
            if (colorListener != null) {
                colorListener.onColorChanged(color);
            }
        }
        // Returning true for the down event is what makes the view receive the moves that follow.
        return true;
    }
}
