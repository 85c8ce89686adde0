/*
 * Callbacks for kiosk events: a named boolean state change, and the first item, detail or
 * publication event, with the overload chosen by the event's static type.
 */
package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;
import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.event.publication.PublicationEvent;

/**
 * A listener for <code>Kiosk</code> events.
 */
public interface KioskListener {

    void onStateChanged(String type, boolean value);

    void onFirstEvent(ItemEvent event);

    void onFirstEvent(DetailEvent detailEvent);

    void onFirstEvent(PublicationEvent event);
}
