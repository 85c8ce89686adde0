package com.raltalor.purple.android.kiosk.purple.actions.dispatch.show;

import com.raltalor.purple.android.kiosk.event.publication.PublicationEvent;

/**
 * Analytics event: the user's own issues were shown in the issue grid.
 */
public class ShowMyIssuesAction extends PublicationEvent {
}
