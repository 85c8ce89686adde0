/*
 * Measures and places the child views of one controller. Its own size comes from the controller's
 * measureWidget. Each child is measured at exactly its layout size times the controller's scale,
 * or at this view's full size when its width is MATCH_PARENT. Each child is then placed at its
 * WidgetLayoutParams position times the same scale. After the children are placed, the
 * controller's onLayout2 is called so the controller can pass bounds on.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/** Lays out widget views at their model position times the controller's scale. */
public class WidgetContainerView extends ViewGroup {

    public static class WidgetLayoutParams extends ViewGroup.LayoutParams {

        /**
         * Position in unscaled model units; computeChildRect scales it on every layout.
         */
        public final int x;
        public final int y;

        public WidgetLayoutParams(int width, int height, int x, int y) {
            super(width, height);
            this.x = x;
            this.y = y;
        }
    }

    private final AbstractWidgetController<? extends WidgetModel, ? extends View> controller;

    public WidgetContainerView(Context context, AbstractWidgetController<? extends WidgetModel, ? extends View> controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the controller's shared measuredSize array, so it is read here before any later
        // measure can overwrite it.
        int[] size = controller.measureWidget(this, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
        float scale = controller.getScale();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Only the width is checked: a MATCH_PARENT width makes the child take this view's
            // whole measured size in both dimensions.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                child.measure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
            } else {
                // Example: a 200 by 100 child at scale 1.5 is measured at exactly 300 by 150.
                child.measure(MeasureSpec.makeMeasureSpec(Math.round(lp.width * scale), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.round(lp.height * scale), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Reset for each child because computeChildRect overwrites it.
            rect.set(0, 0, r - l, b - t);
            computeChildRect(child, rect);
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
        // Runs after every child has its final bounds, so the controller reads current positions.
        controller.onLayout2(l, t, r, b);
    }

    /** Sets the child's rect, given the container's own rect: its model position times the scale. */
    protected void computeChildRect(View child, Rect childLayoutRect) {
        float scale = controller.getScale();
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A child without WidgetLayoutParams sits at the top-left corner. Example: x 100 at scale
        // 0.5 gives 50 px, and the right edge adds the child's measured width.
        int x = lp instanceof WidgetLayoutParams ? Math.round(((WidgetLayoutParams) lp).x * scale) : 0;
        int y = lp instanceof WidgetLayoutParams ? Math.round(((WidgetLayoutParams) lp).y * scale) : 0;
        childLayoutRect.set(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }
}
