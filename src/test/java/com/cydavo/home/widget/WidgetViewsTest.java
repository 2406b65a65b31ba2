package com.cydavo.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydavo.home.R;
import com.cydavo.ttcom.image.TTImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app's own views: the wave views, the content dialog and the placeholder image view. */
@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void waveViewStopsPostingOnceDetached() throws Exception {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        WaveView wave = new WaveView(activity);
        root.addView(wave);
        wave.onWindowFocusChanged(true);
        root.removeView(wave);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waveView3FillsItsLowerCornersAtAnOffset() {
        WaveView3 wave = new WaveView3(activity, null);
        wave.layout(100, 50, 300, 150);
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(bitmap));
        assertNotEquals(0, bitmap.getPixel(2, 97));
        assertNotEquals(0, bitmap.getPixel(197, 97));
    }

    @Test
    public void contentDialogWithoutViewShows() {
        ContentDialog dialog = new ContentDialog(activity, null);
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void placeholderAttributesTakeDrawables() {
        TTImageView view = new TTImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.failureImageResId, "@mipmap/ic_connection").build());
        assertEquals(R.mipmap.ic_connection, (int) view.getFailureImageResId());
    }
}
