/*
 * Checks whether the device destroys each activity as soon as the user leaves it, a global
 * developer setting.
 */
package com.raltalor.purple.android.commons.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads developer options of the device.
 */
public final class DeveloperUtils {

    private DeveloperUtils() {
    }

    public static boolean isAlwaysFinishActivitiesEnabled(Context context) {
        // A missing setting counts as 0, so only a stored non-zero value reports the option as on.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }
}
