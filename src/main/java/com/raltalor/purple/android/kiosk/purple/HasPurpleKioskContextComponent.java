/*
 * Marks an object that can hand out a PurpleKioskContextComponent.
 */
package com.raltalor.purple.android.kiosk.purple;

public interface HasPurpleKioskContextComponent {

    PurpleKioskContextComponent getPurpleKioskContextComponent();
}
