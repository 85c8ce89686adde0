package com.raltalor.purple.android.kiosk.purple.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

/** Screen measures. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /** The height of the system status bar in pixels, 0 if the system names none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
