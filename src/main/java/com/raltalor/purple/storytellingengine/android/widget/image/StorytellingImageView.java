/*
 * Custom view that paints an image widget in layers: shadow, then background, then the image
 * clipped to rounded corners when a radius is set, then the border. Sizing, scroll checks and the
 * widget model are delegated to the owning ImageWidgetController. Each size change is forwarded to
 * the controller before the drawables get the new bounds. The controller installs drawables
 * through the setters and calls setScaleFactor when the page scale changes. A press is consumed
 * only on a visible image with a drawable, and on tiled images only where the tile content check
 * does not report a hit.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.raltalor.purple.storytellingengine.android.graphics.BorderDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A view displaying storytelling images, with optional border, background and shadow.
 *
 * @see BorderDrawable
 */
public class StorytellingImageView extends View implements WidgetListener<ImageWidgetModel, ImageWidgetController> {
    private static final Logger logger = LoggerFactory.getLogger(StorytellingImageView.class);

    private final ImageWidgetController controller;
    /**
     * Platform touch slop in pixels, used as the side of the square checked around a touch point
     * on tiled images.
     */
    private final int touchSlop;
    /**
     * View-local rectangle (0, 0, width, height), kept current by onSizeChanged and applied to
     * every drawable.
     */
    private final Rect bounds = new Rect();

    private Drawable imageDrawable;
    private Drawable backgroundDrawable;
    private BorderDrawable borderDrawable;
    protected ShadowDrawable shadowDrawable;
    private int borderRadius;
    /**
     * Offscreen buffer for rounded drawing, reused until the canvas size changes.
     */
    private Bitmap roundedBitmap;
    private Drawable foregroundDrawable;

    public StorytellingImageView(final Context context, final ImageWidgetController controller) {
        super(context);
        this.controller = controller;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction) || controller.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return super.canScrollHorizontally(direction) || controller.canScrollHorizontally(direction);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // measureWidget returns the width at index 0 and the height at index 1.
        int[] dimension = controller.measureWidget(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(dimension[0], dimension[1]);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Nothing is drawn, not even the shadow or background, until an image drawable is set.
        if (imageDrawable == null) {
            // not yet set
            return;
        }
        if (shadowDrawable != null) {
            // The shadow is derived from the current image drawable, so the source is set again on
            // each draw.
            shadowDrawable.setSourceDrawable(imageDrawable);
            shadowDrawable.draw(canvas);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }
        // Rounding needs an offscreen bitmap, so it is skipped when the view exceeds the canvas's
        // maximum bitmap size, and the image is then drawn with square corners.
        if (borderRadius > 0 && getHeight() < canvas.getMaximumBitmapHeight() && getWidth() < canvas.getMaximumBitmapWidth()) {
            // Reallocating only on a size change avoids creating a new ARGB_8888 buffer for every
            // frame.
            if (roundedBitmap == null || roundedBitmap.getWidth() != canvas.getWidth() || roundedBitmap.getHeight() != canvas.getHeight()) {
                roundedBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            }
            imageDrawable.setBounds(bounds);
            // Erasing removes the previous frame's pixels, because the buffer is reused.
            roundedBitmap.eraseColor(Color.TRANSPARENT);
            imageDrawable.draw(new Canvas(roundedBitmap));
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), roundedBitmap);
            roundedBitmapDrawable.setBounds(bounds);
            // The radius is in unscaled units: a radius of 8 at controller scale 2 rounds the
            // corners by 16 pixels.
            roundedBitmapDrawable.setCornerRadius(borderRadius * controller.getScale());
            roundedBitmapDrawable.draw(canvas);
        } else {
            imageDrawable.setBounds(bounds);
            imageDrawable.draw(canvas);
        }
        if (borderDrawable != null) {
            borderDrawable.draw(canvas);
        }
    }

    /**
     * Check if the touch event is relevant for this image.
     *
     * @param event the touch event
     * @return {@code true} if the touch is consumed by this view
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = super.onTouchEvent(event);
        final Drawable imageDrawable = getImageDrawable();
        final boolean imageIsInvisible = getAlpha() == 0.0f;
        final boolean hasNoDrawable = imageDrawable == null;
        final int actionMasked = MotionEventCompat.getActionMasked(event);
        // Only a press that the platform did not consume is checked; later events of the gesture
        // return the platform result.
        if (!consumed && actionMasked == MotionEvent.ACTION_DOWN) {
            boolean passThrough = false;
            if (imageDrawable instanceof TiledBitmapDrawable) {
                TiledBitmapDrawable drawable = (TiledBitmapDrawable) imageDrawable;
                // get touch point in drawable coordinate system
                final float x = event.getX();
                final float y = event.getY();
                int drawableWidth = drawable.getIntrinsicWidth();
                int drawableHeight = drawable.getIntrinsicHeight();
                final int viewWidth = getWidth();
                // One ratio taken from the widths maps both axes. For example, a 4000-pixel-wide
                // drawable in a 1000-pixel view gives 4, so a touch at (100, 50) becomes (400,
                // 200).
                final float viewScaleFactor = drawableWidth / (float) viewWidth;

                final float scaledX = x * viewScaleFactor;
                final float scaledY = y * viewScaleFactor;
                // With a touch slop of 16, that point gives the box (392, 192, 408, 208), clamped
                // to the drawable's size.
                float touchSlopOffset = touchSlop / 2f;
                final int touchBoxX1 = (int) Math.max(0, scaledX - touchSlopOffset);
                final int touchBoxY1 = (int) Math.max(0, scaledY - touchSlopOffset);
                final int touchBoxX2 = (int) Math.min(drawableWidth, scaledX + touchSlopOffset);
                final int touchBoxY2 = (int) Math.min(drawableHeight, scaledY + touchSlopOffset);
                final Rect touchBox = new Rect(touchBoxX1, touchBoxY1, touchBoxX2, touchBoxY2);
                passThrough = drawable.intersects(touchBox);
            }

            // consume the touch only for a visible image with a drawable whose touch box check returned false
            consumed = !imageIsInvisible && !hasNoDrawable && !passThrough;
        }

        return consumed;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The controller sees the new size before the bounds change, which lets it reload the
        // image at that size.
        controller.onSizeChanged(w, h, oldW, oldH);
        bounds.set(0, 0, w, h);
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(bounds);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(bounds);
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(bounds);
        }
        if (imageDrawable != null) {
            imageDrawable.setBounds(bounds);
        }
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping cancels the controller's running or queued image load.
        controller.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
        super.invalidateDrawable(drawable);
        // The platform invalidateDrawable redraws only for drawables the view verifies, and those
        // exclude the shadow registered as callback, so the view is always invalidated here.
        invalidate();
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        if (shadowDrawable != null) {
            // show the shadow only for full opacity
            shadowDrawable.setVisible(alpha >= 1, false);
        }
    }

    public ImageWidgetController getImageController() {
        return controller;
    }

    public ImageWidgetController getController() {
        return getImageController();
    }

    @SuppressWarnings("unchecked")
    @Override
    public ImageWidgetModel getModel() {
        return (ImageWidgetModel) controller.getModel();
    }

    @Override
    public void setForegroundDrawable(final Drawable drawable) {
        foregroundDrawable = drawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return foregroundDrawable;
    }

    /**
     * Called through the controller's onScaleChanged. Only the border and shadow hold scaled
     * sizes, because the controller decodes the image already at scale.
     */
    public void setScaleFactor(final float factor) {
        if (borderDrawable != null) {
            borderDrawable.setScaleFactor(factor);
        }
        if (shadowDrawable != null) {
            shadowDrawable.setScaleFactor(factor);
        }

        invalidate();
    }

    public void setBorderRadius(final int cornerRadius) {
        // There is no invalidate here; the new radius takes effect on the next draw.
        borderRadius = cornerRadius;

    }

    public void setBorderDrawable(BorderDrawable borderDrawable) {
        this.borderDrawable = borderDrawable;
    }

    public void setShadowDrawable(ShadowDrawable shadowDrawable) {
        this.shadowDrawable = shadowDrawable;
        if (this.shadowDrawable != null) {
            // Registering this view as callback makes the shadow's invalidations reach
            // invalidateDrawable.
            this.shadowDrawable.setShadowMode(ShadowDrawable.ShadowMode.REAL);
            this.shadowDrawable.setCallback(this);
        }
    }

    public ShadowDrawable getShadowDrawable() {
        return shadowDrawable;
    }

    @Override
    public void setBackgroundDrawable(final Drawable drawable) {
        if (drawable != null) {
            // Bounds are applied now in case the size is already known, and onSizeChanged updates
            // them later.
            drawable.setBounds(bounds);
        }
        // Kept in a field and drawn in onDraw, not set as the platform background.
        backgroundDrawable = drawable;
        postInvalidate();
    }

    public void setImageDrawable(final Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
        // Passing null clears the image, which makes onDraw skip every layer.
        imageDrawable = drawable;
        postInvalidate();
    }

    public Drawable getImageDrawable() {
        return imageDrawable;
    }

}
