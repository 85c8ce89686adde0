/*
 * Draws a pie chart filling the current bounds: a full oval in one paint, then a wedge in the
 * other paint covering the given fraction. Alpha and colour filter are applied to both paints, so
 * they always change together.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Subscription icon: a disc in the background colour with a slice in the foreground colour for the
 * period's fraction of a year.
 */
public class IconDrawable extends Drawable {

    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint foreground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float fraction;

    public IconDrawable(int backgroundColor, int foregroundColor, float fraction) {
        background.setColor(backgroundColor);
        foreground.setColor(foregroundColor);
        this.fraction = fraction;
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval follows the bounds on each draw, so non-square bounds give an ellipse; the
        // RectF field is reused so draw allocates nothing.
        oval.set(getBounds());
        canvas.drawOval(oval, background);
        // Starting at -90 degrees puts the wedge's edge at twelve o'clock, and the sweep is 360 *
        // fraction clockwise, so 0.25 sweeps 90 degrees to three o'clock. useCenter=true closes
        // the wedge through the centre rather than drawing an open arc.
        canvas.drawArc(oval, -90f, 360f * fraction, true, foreground);
    }

    @Override
    public void setAlpha(int alpha) {
        background.setAlpha(alpha);
        foreground.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        background.setColorFilter(colorFilter);
        foreground.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the disc stay transparent and alpha
        // may be lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
