/*
 * Wraps the opened Publication in a PublicationEvent subclass. The publication is set once by the
 * constructor and read back through getPublication.
 */
package com.raltalor.purple.android.kiosk.purple.actions.dispatch.open;

import com.raltalor.purple.android.kiosk.event.publication.PublicationEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

/**
 * Analytics event: a publication was opened in the issue grid.
 */
public class OpenPublicationAction extends PublicationEvent {

    private final Publication publication;

    public OpenPublicationAction(Publication publication) {
        this.publication = publication;
    }

    public Publication getPublication() {
        return publication;
    }
}
