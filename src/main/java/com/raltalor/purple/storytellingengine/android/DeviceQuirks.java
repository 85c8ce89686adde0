package com.raltalor.purple.storytellingengine.android;

import android.os.Build;

/** Devices that need workarounds. */
public final class DeviceQuirks {

    /** Lollipop builds report global visible rects without their offset. */
    public static final boolean quirkDevice = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;

    public static final boolean offsetVisibleRect = true;

    private DeviceQuirks() {
    }
}
