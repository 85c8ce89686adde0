package com.raltalor.purple.android.app;

/**
 * Provided by the kiosk context; nothing calls it yet.
 */
public interface SectionRegistry {
}
