/*
 * Tests a light's colour touch screen and the ColorPickerView it uses. The device tests sign in
 * with one lamp and open its touch screen with a long press on home. They check the hue and
 * saturation the app writes into the lamp's thing shadow after a palette press, a photo tap, or a
 * press in the photo picker. Another test follows the toolbar's details action, and the last
 * drives ColorPickerView alone on a two-colour bitmap.
 */
package com.cydavo.home.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydavo.home.AppRun;
import com.cydavo.home.R;
import com.cydavo.home.widget.colorpickerview.ColorPickerView;
import com.cydavo.standin.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceTouchTest extends DeviceScreenSteps {
    // Hue in degrees and saturation in percent of the placeholder art: bg_color #D8C956, xinkong #56A4D8, meihua #5AD856.
    private static final String THING = "thing-lamp1";

    private DeviceTouchActivity lampTouch() throws Exception {
        CloudServer.addDevice(EMAIL, "lamp1", "LB1", "1.0.0", "Lightbulb0");
        return touch(home("Lightbulb0"), "Lightbulb0");
    }

    @Test
    public void touchingTheColourPalettePublishesItsHueAndSaturation() throws Exception {
        DeviceTouchActivity touch = lampTouch();
        View palette = touch.findViewById(R.id.colorPickerView);
        // The palette's centre; the expected values follow from the colour at that spot in the
        // palette art.
        press(palette, palette.getWidth() / 2f, palette.getHeight() / 2f);
        AppRun.waitFor(() -> "53".equals(desired(THING, "0", "hueLevel")));
        // Saturation is checked without waiting, so it must be written together with the hue.
        assertEquals("60", desired(THING, "0", "satuationLevel"));
    }

    @Test
    public void photoTapPublishesAndMarksItAndLongPressOpensItsPicker() throws Exception {
        DeviceTouchActivity touch = lampTouch();
        ViewPager pager = (ViewPager) touch.findViewById(R.id.view_pager);
        // Leaving the photos page drops its view; coming back makes it again with the same six photos.
        for (int page : new int[]{2, 0, 2}) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView photos = (RecyclerView) touch.findViewById(R.id.recycler_view);
        // The photo list rebuilt after the page changes must still hold six photos.
        assertEquals(6, photos.getAdapter().getItemCount());
        photos.getChildAt(1).performClick();
        AppRun.waitFor(() -> "204".equals(desired(THING, "0", "hueLevel")));
        // Lets the selection marks redraw before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.iv_photo_select).getVisibility());
        assertEquals(View.GONE, photos.getChildAt(0).findViewById(R.id.iv_photo_select).getVisibility());

        photos.getChildAt(3).performLongClick();
        // A long press opens the picker for that photo instead of publishing its colour.
        PhotoColorPickerActivity picker = next(PhotoColorPickerActivity.class);
        View photo = picker.findViewById(R.id.colorPickerView);
        // A point near the photo's top-left corner; the expected hue follows from the photo's
        // colour there.
        press(photo, 5, 5);
        AppRun.waitFor(() -> "118".equals(desired(THING, "0", "hueLevel")));
    }

    @Test
    public void toolbarActionOpensTheDetailsScreenOfThatAppliance() throws Exception {
        CloudServer.addDevice(EMAIL, "lamp1", "LB1", "1.0.0", "Lightbulb0");
        CloudServer.addDevice(EMAIL, "strip1", "O1US", "1.0.0", "Outlet0", "Outlet1", "Outlet2");
        // home waits only for Outlet2, and touch fails if the Lightbulb0 cell is not on the grid
        // by then.
        HomeActivity home = home("Outlet2");

        DeviceTouchActivity touch = touch(home, "Lightbulb0");
        // The new lamp's state reads off on its touch screen.
        assertEquals(touch.getString(R.string.off), ((TextView) touch.findViewById(R.id.tv_state)).getText().toString());
        shadowOf(touch).clickMenuItem(R.id.details);
        DeviceDetailsActivity details = next(DeviceDetailsActivity.class);
        assertEquals("LB1", ((TextView) details.findViewById(R.id.tv_model)).getText().toString());

        // An outlet's details action opens the outlet details screen instead.
        shadowOf(touch(home, "Outlet1")).clickMenuItem(R.id.details);
        next(DeviceDetailsForOutletActivity.class);
    }

    @Test
    public void colorPickerViewReportsThePaletteColourUnderTheFinger() {
        // The left pixel is red and the right pixel is blue.
        Bitmap halves = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        halves.setPixel(0, 0, Color.RED);
        halves.setPixel(1, 0, Color.BLUE);
        ColorPickerView view = new ColorPickerView(RuntimeEnvironment.getApplication(), null);
        view.setPaletteDrawable(new BitmapDrawable(view.getResources(), halves));
        List<Integer> colours = new ArrayList<>();
        view.setColorListener(colours::add);
        // Pressed before layout, while the view still has no size.
        press(view, 10, 10);
        // Sizes the view to 200 by 100, with the left half red and the right half blue.
        view.layout(0, 0, 200, 100);
        // 150 lies in the right half, so the colour is blue, which is hue 240 in HSV.
        press(view, 150, 50);
        assertEquals(240f, view.getColorHSV()[0], 0.01f);
        press(view, 10, 50);
        // A point beyond the right edge and above the top must still report blue, the colour at
        // the right edge.
        press(view, 500, -20);
        // Three reports for four presses: one press must report nothing, and the last two must
        // give red and then blue.
        assertEquals(List.of(Color.BLUE, Color.RED, Color.BLUE), colours);
    }
}
