package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * Chooses the kiosk implementation the app runs with.
 */
public interface KioskSettings {

    /**
     * Null when the app is configured without a kiosk.
     */
    KioskContext createKioskContext();
}
