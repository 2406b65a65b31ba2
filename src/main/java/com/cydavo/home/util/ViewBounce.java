/*
 * Scales a view to 90% over 100 ms, then back to full size over another 100 ms. The second
 * animation starts only from the first one's end action.
 */
package com.cydavo.home.util;

import android.view.View;

/**
 * A short press feedback: the view shrinks a little and springs back.
 */
public class ViewBounce {

    private ViewBounce() {
    }

    public static void bounce(final View view) {
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }
}
