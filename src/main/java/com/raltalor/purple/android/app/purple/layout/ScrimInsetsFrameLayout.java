/*
 * Keeps a full-width scrim view pinned to the top of the layout and sized to the top system inset.
 * It switches between padding the content below that inset and letting the content run underneath
 * it. fitSystemWindows stores the insets, resizes the scrim, reapplies the last showScrim or
 * hideScrim choice and notifies an optional callback. onLayout then places the scrim at the
 * origin, ignoring padding.
 */
package com.raltalor.purple.android.app.purple.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A custom {@link android.widget.FrameLayout} implementation to handle the transparent status bar.
 * <p>
 * This implementation takes the system insets given by {@link #fitSystemWindows(android.graphics.Rect)} to display a
 * foreground colored view as a background for the status bar.
 *
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    /**
     * Receives the rectangle passed to fitSystemWindows, after padding and scrim height have been
     * updated.
     */
    public interface InsetsCallback {
        void onInsetsChanged(Rect insets);
    }

    private static final Logger logger = LoggerFactory.getLogger(ScrimInsetsFrameLayout.class);

    /**
     * Stays null until the first fitSystemWindows call; until then showScrim and hideScrim change
     * only the flag.
     */
    private Rect insets;

    private InsetsCallback insetsCallback;

    private View scrim;

    private final Rect tempRect = new Rect();

    /**
     * Defaults to shown, and fitSystemWindows reapplies it, so a choice made before insets arrive
     * takes effect then.
     */
    private boolean scrimVisible = true;

    public ScrimInsetsFrameLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        initAttributes(context, attributeSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The scrim is added in the constructor, before the XML children, so without this it would
        // draw beneath them.
        scrim.bringToFront();
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {

        if (this.insets == null) {
            this.insets = new Rect();
        }
        this.insets.set(insets);

        ViewGroup.LayoutParams lParams = scrim.getLayoutParams();
        lParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only the top inset sizes the scrim, e.g. a top inset of 63 px gives a 63 px tall bar.
        lParams.height = insets.top;
        scrim.setLayoutParams(lParams);
        scrim.requestLayout();


        if (scrimVisible) {
            showScrim();
        } else {
            hideScrim();
        }

        ViewCompat.postInvalidateOnAnimation(ScrimInsetsFrameLayout.this);

        if (insetsCallback != null) {
            insetsCallback.onInsetsChanged(insets);
        }

        // Returning true marks the insets as consumed by this view.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = scrim.getMeasuredWidth();
        int height = scrim.getMeasuredHeight();
        // FrameLayout placed the scrim inside the top padding; laying it out again at 0,0 moves it
        // into the inset area it is sized for.
        scrim.layout(0, 0, width, height);
        scrim.bringToFront();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnInsetsCallback(InsetsCallback callback) {
        insetsCallback = callback;
    }

    public void showScrim() {
        if (insets != null) {
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
            scrim.setVisibility(VISIBLE);
        }
        scrimVisible = true;
    }

    public void hideScrim() {
        if (insets != null) {
            // Keeping only the bottom inset as padding lets the content extend under the status
            // bar while still clearing the bottom edge.
            setPadding(0, 0, 0, insets.bottom);
            scrim.setVisibility(GONE);
        }
        scrimVisible = false;
    }

    private void initAttributes(Context context, AttributeSet attributeSet, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet,
                R.styleable.ScrimInsetsView,
                defStyle, 0);
        if (typedArray == null) {
            return;
        }
        // The colour defaults to 0 when the attribute is absent, then goes through
        // DrawableTintHelper with alpha 1.0 and darken factor 0.8.
        int inset = typedArray.getColor(R.styleable.ScrimInsetsView_appInsetForeground, 0);
        inset = DrawableTintHelper.applyAlpha(inset, 1.0f);
        inset = DrawableTintHelper.darken(inset, 0.8f);
        typedArray.recycle();

        setWillNotDraw(true);

        scrim = new View(getContext());
        scrim.setId(android.R.id.statusBarBackground);
        scrim.setBackgroundColor(inset);
        // A width of -1 is MATCH_PARENT; a height of 0 gives the scrim no size until the insets
        // arrive.
        addView(scrim, -1, 0);

        setClipChildren(false);
        // Turning off clipping lets children draw into the padding kept for the insets.
        setClipToPadding(false);
    }
}
