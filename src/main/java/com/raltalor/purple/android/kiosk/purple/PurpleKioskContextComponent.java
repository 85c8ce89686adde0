package com.raltalor.purple.android.kiosk.purple;

/**
 * The kiosk context's component; each kiosk activity or fragment builds its activity component
 * from it.
 */
public interface PurpleKioskContextComponent {

    PurpleKioskContextActivityComponent.Builder activityComponentBuilder();
}
