package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.kiosk.KioskContext;

/**
 * The application that holds the app graph.
 */
public interface ComponentProvider {

    ApplicationComponent getAppComponent();

    KioskContext getKioskContext();
}
