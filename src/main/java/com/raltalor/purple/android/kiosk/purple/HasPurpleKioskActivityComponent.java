/*
 * Marks a parent fragment or context that can hand out a PurpleKioskContextActivityComponent.
 */
package com.raltalor.purple.android.kiosk.purple;

public interface HasPurpleKioskActivityComponent {

    PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent();
}
