package com.raltalor.purple.android.kiosk;

/** Holds the handler the shown kiosk screen sets for the kiosk while it is started. */
public interface KioskHandlerRegistry {

    interface KioskHandler {
    }

    void setHandler(KioskHandler handler);
}
