package com.raltalor.purple.android.kiosk.purple.actions.dispatch.show;

import com.raltalor.purple.android.kiosk.event.publication.PublicationEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;

/**
 * Analytics event: the issues of one publication were shown in the issue grid.
 */
public class ShowPublicationAction extends PublicationEvent {

    private final Publication publication;

    public ShowPublicationAction(Publication publication) {
        this.publication = publication;
    }

    public Publication getPublication() {
        return publication;
    }
}
