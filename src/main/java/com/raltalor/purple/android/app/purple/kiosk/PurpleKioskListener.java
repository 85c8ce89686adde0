/*
 * Turns kiosk callbacks into tracking calls: state changes become flags, and each first event is
 * named from its class and sent as a view or action event, with content id and name when the event
 * carries an item.
 */
package com.raltalor.purple.android.app.purple.kiosk;

import com.raltalor.purple.android.app.tracking.TrackingEvent;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;
import com.raltalor.purple.android.app.tracking.view.TrackViewEvent;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.event.detail.DetailEvent;
import com.raltalor.purple.android.kiosk.event.item.ItemEvent;
import com.raltalor.purple.android.kiosk.event.publication.PublicationEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

/**
 * Hands the kiosk's events to the tracking services: states as flags, events under their class
 * name in upper snake case (IssueOpenedEvent as ISSUE_OPENED), view events as views.
 */
public class PurpleKioskListener implements KioskListener {

    private final TrackingManager trackingManager;

    public PurpleKioskListener(TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
    }

    @Override
    public void onStateChanged(String type, boolean value) {
        trackingManager.setFlag(type, value);
    }

    @Override
    public void onFirstEvent(ItemEvent event) {
        ChannelItem item = event.getItem();
        // An item event without an item is still tracked, just without CONTENT_ID and
        // CONTENT_NAME.
        track(event, item != null ? item.getId() : null, item != null ? item.getName() : null);
    }

    @Override
    public void onFirstEvent(DetailEvent detailEvent) {
        track(detailEvent, null, null);
    }

    @Override
    public void onFirstEvent(PublicationEvent event) {
        track(event, null, null);
    }

    private void track(Object event, String contentId, String contentName) {
        String simpleName = event.getClass().getSimpleName();
        // Strips one trailing Event or Action, puts an underscore between a lowercase letter or
        // digit and the next capital, then upper-cases: PageViewEvent becomes PAGE_VIEW, and
        // ShareActionEvent becomes SHARE_ACTION because only the Event at the very end is removed.
        String name = simpleName.replaceAll("(Event|Action)$", "").replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
        // Tested on the unstripped class name: only names ending in ViewEvent are views.
        boolean view = simpleName.endsWith("ViewEvent");
        TrackingEvent trackingEvent = view ? new TrackViewEvent(name) : new TrackActionEvent(name);
        if (contentId != null) {
            trackingEvent.putParameter("CONTENT_ID", contentId);
        }
        if (contentName != null) {
            trackingEvent.putParameter("CONTENT_NAME", contentName);
        }
        // Branches on the same flag that chose the type above, so each cast matches the object
        // built.
        if (view) {
            trackingManager.track((TrackViewEvent) trackingEvent);
        } else {
            trackingManager.track((TrackActionEvent) trackingEvent);
        }
    }
}
