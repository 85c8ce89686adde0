/*
 * Static Context helpers that find the Activity behind a context and read theme dimension
 * attributes as pixels.
 */
package com.raltalor.purple.android.commons.ext;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.TypedValue;

public final class ContextExtKt {

    /**
     * Returns the context as an activity, unwrapping context wrappers.
     */
    public static final Activity getActivity(Context context) {
        while (true) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // Unwrapping ends at the first context that is neither an Activity nor a
            // ContextWrapper, so a context without an Activity in its chain fails here.
            if (!(context instanceof ContextWrapper)) {
                throw new IllegalArgumentException("Not an activity context");
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
    }

    /**
     * Resolves a dimension value of a given attribute.
     */
    public static final int resolveDimensionAttr(final Context context, final int attr) {
        final TypedValue attrTypedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, attrTypedValue, true);
        final Resources resources = context.getResources();
        // getDimension converts to pixels for the display, and the cast truncates, e.g. 10.7
        // becomes 10.
        return (int) attrTypedValue.getDimension(resources.getDisplayMetrics());
    }
}
