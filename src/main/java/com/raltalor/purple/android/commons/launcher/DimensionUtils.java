package com.raltalor.purple.android.commons.launcher;

import android.content.Context;
import android.util.TypedValue;

public final class DimensionUtils {

    private DimensionUtils() {
    }

    /**
     * Density independent pixels to whole pixels, e.g. 16 dp at density 2 gives 32.
     */
    public static int toPixels(int dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
