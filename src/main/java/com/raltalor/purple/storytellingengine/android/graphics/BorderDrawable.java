/*
 * Draws a stroked rounded rectangle for a widget's border. create builds it from an ImageStyle, or
 * returns null when the style has no positive border width. Stroke width and corner radius are
 * kept in page units and multiplied by the scale factor at draw time, so setScaleFactor has to
 * follow every change of page scale; it also invalidates the drawable so that it redraws.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.util.ColorUtils;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

/** The border of a widget, inside its bounds, with the style's corner radius. */
public class BorderDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int width;
    private final int radius;
    private float scaleFactor = 1f;

    public BorderDrawable(int color, int width, int radius) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        this.width = width;
        this.radius = radius;
    }

    /** The style's border, or null if it has none. */
    public static BorderDrawable create(EngineLifecycle engine, ImageStyle style) {
        if (style == null || style.getBorderWidth() <= 0) {
            return null;
        }
        return new BorderDrawable(ColorUtils.parseColor(style.getBorderColor()), style.getBorderWidth(), style.getBorderRadius());
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on its path, so insetting by half of it keeps the whole line inside
        // the bounds; e.g. width 2 at scale 1.5 gives a 3 px stroke inset 1.5 px on each side.
        float stroke = width * scaleFactor;
        paint.setStrokeWidth(stroke);
        rect.set(getBounds());
        rect.inset(stroke / 2, stroke / 2);
        canvas.drawRoundRect(rect, radius * scaleFactor, radius * scaleFactor, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Only the outline is painted and the inside shows through, hence translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
