package com.raltalor.purple.storytellingengine.android.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Small view helpers. */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    /** The alpha the view is drawn with: its own times that of all its ancestors. */
    public static float getEffectiveAlpha(View view) {
        float alpha = view.getAlpha();
        for (android.view.ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            alpha *= ((View) p).getAlpha();
        }
        return alpha;
    }

    /** Runs the task after the view's current event; without a view it runs at once. */
    public static void post(View view, Runnable task) {
        if (view != null) {
            view.post(task);
        } else {
            task.run();
        }
    }
}
