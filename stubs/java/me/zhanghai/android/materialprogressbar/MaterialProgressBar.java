package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for MaterialProgressBar (me.zhanghai.android.materialprogressbar), which no registry
 * here serves: the app only finds it in layouts and shows or hides it, so a plain ProgressBar.
 */
public class MaterialProgressBar extends ProgressBar {

    /**
     * Ignores mpb_ attributes, which the real class reads.
     */
    public MaterialProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
