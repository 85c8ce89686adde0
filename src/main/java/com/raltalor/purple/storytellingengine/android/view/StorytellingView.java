package com.raltalor.purple.storytellingengine.android.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The engine's root view; it tells the engine its size so the page can be fitted into it. */
public class StorytellingView extends FrameLayout {

    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    private SizeListener sizeListener;

    public StorytellingView(Context context) {
        super(context);
    }

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(w, h);
        }
    }
}
