/*
 * An action event named PRESENTER_CONTENT_SHARED. Its CONTENT_ID and CONTENT_NAME parameters can
 * fill {CONTENT_ID} and {CONTENT_NAME} placeholders in a service's config.
 */
package com.raltalor.purple.android.app.purple.tracking.event.content;

import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

public class ShareContentEvent extends TrackActionEvent {

    public ShareContentEvent(String contentId, String contentName) {
        super("PRESENTER_CONTENT_SHARED");
        putParameter("CONTENT_ID", contentId);
        putParameter("CONTENT_NAME", contentName);
    }
}
