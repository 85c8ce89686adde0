/*
 * Wraps a DocumentView for a text widget. Its size comes entirely from the widget's measureWidget,
 * touch input reaches the scrolling logic only while scrolling is enabled, and each scroll change
 * is written into all of the widget's content offsets. The id and relative position of the last
 * offset updated are kept here and can be read back or restored through the getters and setters.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import com.bluejamesbond.text.DocumentView;

import java.util.concurrent.Executor;

/**
 * The view of a text widget: justified text at the widget's bounds, scrolling vertically if enabled. As it
 * scrolls it updates the widget's content offsets.
 */
@SuppressLint("ViewConstructor")
public class StorytellingTextView extends DocumentView {

    /**
     * Named controller but typed as the widget model; it supplies both the measured size and the
     * content offsets.
     */
    private final TextWidget controller;
    private boolean scrollingEnabled;
    private String currentTextScrollingOutputId;
    private float currentContentOffsetRel;

    public StorytellingTextView(Context context, TextWidget controller) {
        super(context);
        this.controller = controller;
        // The scroll bar starts hidden and is shown again only through setScrollingEnabled.
        setVerticalScrollBarEnabled(false);
    }

    /** Text here is laid out on the main thread, so the executor is not needed. */
    public void setMeasureTaskExecutor(Executor executor) {
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
        setVerticalScrollBarEnabled(scrollingEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, the view neither intercepts nor consumes touches, so they pass on to
        // other views; the super call is then skipped entirely.
        return scrollingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollingEnabled && super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measureWidget returns width, then height. Both are forced as EXACTLY, so the document is
        // laid out at the widget's bounds whatever the parent offered.
        int[] size = controller.measureWidget(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size[1], MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The scroll range is the laid-out text height minus the visible height, clamped at 0. For
        // example, text 1500 px high in a 600 px view gives 900.
        int maxScroll = Math.max(0, getLayout().getMeasuredHeight() - getHeight());
        // When the text fits and the range is 0, no offset is touched, so the stored id and
        // position keep their last values.
        for (TextContentOffset offset : maxScroll > 0 ? controller.getContentOffsets() : java.util.Collections.<TextContentOffset>emptyList()) {
            offset.setMin(0);
            offset.setMax(maxScroll);
            // Each offset takes the new top scroll position t within 0 to maxScroll, and
            // computeRel then derives its relative value from these three.
            offset.setAbs(t);
            offset.computeRel();
            // With several offsets, these fields end up holding the last one in the list.
            currentTextScrollingOutputId = offset.getModel().getId();
            currentContentOffsetRel = offset.getRel();
        }
    }

    /** Drops the text, e.g. when the widget unloads. */
    public void reset() {
        setText("");
        scrollTo(0, 0);
    }

    public String getCurrentTextScrollingOutputId() {
        return currentTextScrollingOutputId;
    }

    public void setCurrentTextScrollingOutputId(String currentTextScrollingOutputId) {
        this.currentTextScrollingOutputId = currentTextScrollingOutputId;
    }

    public float getCurrentContentOffsetRel() {
        return currentContentOffsetRel;
    }

    public void setCurrentContentOffsetRel(float currentContentOffsetRel) {
        this.currentContentOffsetRel = currentContentOffsetRel;
    }
}
