package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;
import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.event.publication.PublicationEvent;

/**
 * Empty implementation of <code>KioskListener</code>.
 */
public class EmptyKioskListener implements KioskListener {

    /**
     * Every callback ignores its arguments, so subclasses override only the events they need, and
     * null arguments cause no error.
     */
    @Override
    public void onStateChanged(String type, boolean value) {
        // nothing to do
    }

    @Override
    public void onFirstEvent(ItemEvent event) {
        // nothing to do
    }

    @Override
    public void onFirstEvent(DetailEvent detailEvent) {
        // nothing to do
    }

    @Override
    public void onFirstEvent(PublicationEvent event) {
        // nothing to do
    }
}
