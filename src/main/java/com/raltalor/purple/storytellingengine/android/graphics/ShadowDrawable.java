/*
 * Paints a widget's drop shadow, offset and blurred by amounts scaled with the page scale factor.
 * In BOUNDS mode, the default, it fills the blurred bounds rectangle. In REAL mode with a source
 * drawable set, it renders the source into an offscreen bitmap and paints only its alpha channel,
 * so the shadow follows the transparent parts of the image. create builds one from an ImageStyle
 * and mixes the style's opacity into the colour's alpha.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.ColorUtils;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

/** The drop shadow of a widget: of its bounds, or (REAL) of the shape of its source drawable. */
public class ShadowDrawable extends Drawable {

    public enum ShadowMode { BOUNDS, REAL }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float dx;
    private final float dy;
    private float scaleFactor = 1f;
    private ShadowMode shadowMode = ShadowMode.BOUNDS;
    private Drawable sourceDrawable;

    public ShadowDrawable(int color, float radius, float dx, float dy) {
        paint.setColor(color);
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
    }

    /** The style's shadow, or null if it has none. */
    public static ShadowDrawable create(EngineLifecycle engine, ImageStyle style) {
        if (style == null || !style.isShadowEnabled()) {
            return null;
        }
        // Opacity is a 0..1 fraction mapped to 0..255, e.g. 0.5 becomes 128, and it replaces
        // whatever alpha the parsed colour had.
        int color = ColorUtils.setAlphaComponent(com.raltalor.purple.storytellingengine.android.util.ColorUtils
                .parseColor(style.getShadowColor()), Math.round(style.getShadowOpacity() * 255));
        return new ShadowDrawable(color, style.getShadowRadius(), style.getShadowOffsetX(), style.getShadowOffsetY());
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        invalidateSelf();
    }

    public void setShadowMode(ShadowMode shadowMode) {
        this.shadowMode = shadowMode;
    }

    public void setSourceDrawable(Drawable sourceDrawable) {
        this.sourceDrawable = sourceDrawable;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float blur = radius * scaleFactor;
        // BlurMaskFilter needs a positive radius, so a zero radius draws a sharp shadow with no
        // filter.
        paint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
        canvas.save();
        // The offsets scale with the page too; e.g. dx 4 at scale 0.5 moves the shadow 2 px to the
        // right.
        canvas.translate(dx * scaleFactor, dy * scaleFactor);
        // The isEmpty check matters because createBitmap rejects a zero width or height.
        if (shadowMode == ShadowMode.REAL && sourceDrawable != null && !bounds.isEmpty()) {
            Bitmap shape = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            // The source is drawn at the origin of the offscreen bitmap, and its real bounds are
            // put back afterwards so its owner still sees them unchanged.
            sourceDrawable.setBounds(0, 0, bounds.width(), bounds.height());
            sourceDrawable.draw(new Canvas(shape));
            Bitmap alpha = shape.extractAlpha();
            // extractAlpha yields an alpha-only bitmap, which drawBitmap paints in the paint's
            // colour and blur.
            canvas.drawBitmap(alpha, bounds.left, bounds.top, paint);
            alpha.recycle();
            shape.recycle();
            sourceDrawable.setBounds(bounds);
        } else {
            canvas.drawRect(bounds, paint);
        }
        canvas.restore();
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
        return PixelFormat.TRANSLUCENT;
    }
}
