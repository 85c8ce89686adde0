/*
 * A Toolbar whose touch handling can be switched off so that touches pass through to the views
 * beneath it; setClickThrough picks the mode, which starts as pass-through.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickThroughToolbar extends Toolbar {

    private boolean clickThrough = true;

    public ClickThroughToolbar(final Context context) {
        super(context);
    }

    public ClickThroughToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickThroughToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Returning false leaves the event unconsumed, so while clickThrough is true the toolbar
        // ignores touches and they are offered to the views behind it.
        boolean result = false;
        if (!clickThrough) {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    public void setClickThrough(final boolean clickThrough) {
        this.clickThrough = clickThrough;
    }
}
