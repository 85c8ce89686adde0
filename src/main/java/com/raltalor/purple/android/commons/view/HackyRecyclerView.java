/*
 * Wraps RecyclerView's touch interception so that the two caught exception types count as not
 * intercepting the touch.
 */
package com.raltalor.purple.android.commons.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView that ignores the touch errors some devices raise while its data changes.
 */
public class HackyRecyclerView extends RecyclerView {

    public HackyRecyclerView(Context context) {
        super(context);
    }

    public HackyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // Returning false lets the touch go on to the children; any other exception still
            // propagates.
            return false;
        }
    }
}
