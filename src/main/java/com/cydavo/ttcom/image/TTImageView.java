/*
 * Image view that reads three custom XML attributes when built: a round-as-circle flag and
 * optional failure and loading image resource ids. The two shorter constructors chain into the
 * three-argument one, so the attributes are read once per view. Setters can replace each value
 * afterwards.
 */
package com.cydavo.ttcom.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cydavo.ttcom.R;

public class TTImageView extends AppCompatImageView {

    /**
     * Null means no failure image was given, because a zero resource id read from XML is turned
     * into null.
     */
    private Integer failureImageResId = null;
    private Integer loadingImageResId = null;
    private boolean roundAsCircle;

    public TTImageView(Context context) {
        this(context, null);
    }

    public TTImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TTImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the TTImageView styleable from attrs. A missing flag defaults to false, and a missing
     * or zero resource id becomes null, so callers test each Integer for null rather than for
     * zero.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.TTImageView);
        roundAsCircle = typedArray.getBoolean(R.styleable.TTImageView_roundAsCircle, false);
        failureImageResId = typedArray.getResourceId(R.styleable.TTImageView_failureImageResId, 0);
        failureImageResId = failureImageResId == 0 ? null : failureImageResId;
        loadingImageResId = typedArray.getResourceId(R.styleable.TTImageView_loadingImageResId, 0);
        loadingImageResId = loadingImageResId == 0 ? null : loadingImageResId;
        // The TypedArray has to be recycled once the last attribute has been read.
        typedArray.recycle();
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
    }

    public Integer getFailureImageResId() {
        return failureImageResId;
    }

    public void setFailureImageResId(Integer failureImageResId) {
        this.failureImageResId = failureImageResId;
    }

    public Integer getLoadingImageResId() {
        return loadingImageResId;
    }

    public void setLoadingImageResId(Integer loadingImageResId) {
        this.loadingImageResId = loadingImageResId;
    }
}
