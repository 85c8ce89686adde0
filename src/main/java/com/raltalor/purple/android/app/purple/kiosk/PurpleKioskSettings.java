/*
 * Picks the kiosk from the configured kiosk template.
 */
package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;

/**
 * Builds the purple kiosk when the app's kiosk template is "purple".
 */
public class PurpleKioskSettings implements KioskSettings {

    private final Application application;
    private final AppConfig config;

    public PurpleKioskSettings(Application application, AppConfig config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public KioskContext createKioskContext() {
        // Calling equals on the literal makes a null template give null rather than throw; any
        // other value, even "Purple", also means no kiosk.
        return "purple".equals(config.getTemplateKiosk()) ? new PurpleKioskContext(application) : null;
    }
}
