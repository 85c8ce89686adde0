package com.raltalor.purple.android.kiosk.event.publication;

/**
 * A tracking event about a publication of the kiosk.
 */
public abstract class PublicationEvent {
}
