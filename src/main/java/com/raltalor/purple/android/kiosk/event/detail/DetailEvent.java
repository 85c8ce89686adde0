package com.raltalor.purple.android.kiosk.event.detail;

/**
 * A tracking event about a detail screen of the kiosk.
 */
public abstract class DetailEvent {
}
