package com.raltalor.purple.android.kiosk.purple.actions.dispatch.show;

import com.raltalor.purple.android.kiosk.event.publication.PublicationEvent;

/**
 * Analytics event: all issues were shown in the issue grid.
 */
public class ShowAllIssuesAction extends PublicationEvent {
}
