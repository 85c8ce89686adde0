/*
 * Draws its drawable through an image matrix that it rebuilds whenever the frame, the drawable or
 * a crop percentage changes. The matrix scales by the larger of the two axis ratios so the image
 * covers the padded area, then shifts the overflow on each axis by that axis's percentage.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Scales the image to fill the view like centerCrop, but places the crop by percentages: 0 shows
 * the left/top edge, 0.5 the middle, 1 the right/bottom edge.
 */
public class PercentageCropImageView extends AppCompatImageView {

    private float cropXCenterOffsetPct = 0.5f;

    private float cropYCenterOffsetPct = 0.5f;

    public PercentageCropImageView(Context context) {
        super(context);
        // The image matrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public PercentageCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Meant for 0 to 1; the value is used as given.
     */
    public void setCropXCenterOffsetPct(float pct) {
        cropXCenterOffsetPct = pct;
        updateMatrix();
    }

    public void setCropYCenterOffsetPct(float pct) {
        cropYCenterOffsetPct = pct;
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // The matrix is rebuilt after super stores the new size, since updateMatrix reads getWidth
        // and getHeight.
        final boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        final Drawable drawable = getDrawable();
        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or with no sized drawable, there is nothing to fit and the previous
        // matrix stays.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0 || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // A 200x100 image in a 100x100 area: max(0.5, 1) = 1, so the image is drawn 200 wide and
        // fills the height exactly.
        final float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
        // The overflow is negative: at 0.5 the shift is (100 - 200) * 0.5 = -50, centred; at 0 it
        // is 0, the left edge; at 1 it is -100, the right edge.
        final float dx = (viewWidth - drawable.getIntrinsicWidth() * scale) * cropXCenterOffsetPct;
        final float dy = (viewHeight - drawable.getIntrinsicHeight() * scale) * cropYCenterOffsetPct;
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
