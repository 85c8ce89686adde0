package com.raltalor.purple.android.commons.util;

import android.os.Build;

/**
 * Kind of device the app runs on.
 */
public final class DeviceType {

    private DeviceType() {
    }

    /**
     * Kindle Fire devices are made by Amazon and their model names start with "KF".
     */
    public static boolean isKindle() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && (Build.MODEL.startsWith("KF") || Build.MODEL.startsWith("Kindle"));
    }
}
