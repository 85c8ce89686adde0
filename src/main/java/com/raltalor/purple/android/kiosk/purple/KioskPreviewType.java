package com.raltalor.purple.android.kiosk.purple;

/**
 * What the issue preview shows, read from the kiosk_preview_type resource.
 */
public enum KioskPreviewType {
    NONE,
    TOC
}
