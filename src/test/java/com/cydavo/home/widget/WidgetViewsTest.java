/*
 * Four independent Robolectric checks, each on a fresh activity because JUnit builds a new test
 * instance per method, covering main-looper posting, path geometry, dialog creation and attribute
 * parsing.
 */
package com.cydavo.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydavo.home.R;
import com.cydavo.ttcom.image.TTImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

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
        // Window focus sets the wave going; once the view is removed, draining the looper and
        // sleeping 50 ms must leave nothing queued, so a detached wave posts no further work.
        wave.onWindowFocusChanged(true);
        root.removeView(wave);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void waveView3FillsDownToItsOwnBottomAtAnOffset() {
        WaveView3 wave = new WaveView3(activity, null);
        // Laid out at left 100, top 50, size 200 by 100: frontPath's bounds must start at x 0 and
        // end at y 100, the view's own height, not the parent's bottom of 150.
        wave.layout(100, 50, 300, 150);
        wave.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        RectF bounds = new RectF();
        ((Path) ReflectionHelpers.getField(wave, "frontPath")).computeBounds(bounds, true);
        assertEquals("0.0 100.0", bounds.left + " " + bounds.bottom);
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
        // The attribute is given as a resource reference, and the view must keep the resolved
        // mipmap id.
        assertEquals(R.mipmap.ic_connection, (int) view.getFailureImageResId());
    }
}
