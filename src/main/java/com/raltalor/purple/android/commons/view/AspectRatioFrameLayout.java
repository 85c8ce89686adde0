/*
 * Measures as a plain FrameLayout until both ratio parts are positive; after that it replaces the
 * height spec with an exact height taken from the width.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height follows its width in a set ratio, e.g. 16:9.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private int ratioWidth;

    private int ratioHeight;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A ratio part of 0 or less turns the ratio off.
     */
    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            // Integer division rounds down: width 1000 at 16:9 gives 1000 * 9 / 16 = 562. The
            // width spec is passed on unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * ratioHeight / ratioWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
