package com.raltalor.purple.android.kiosk.purple.features.handlers.defaults;

import com.raltalor.purple.android.kiosk.KioskHandlerRegistry;

/** The kiosk's handler when no screen brings its own. */
public class DefaultKioskHandler implements KioskHandlerRegistry.KioskHandler {
}
