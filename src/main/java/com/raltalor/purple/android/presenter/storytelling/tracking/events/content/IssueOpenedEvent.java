package com.raltalor.purple.android.presenter.storytelling.tracking.events.content;

import com.raltalor.purple.android.presenter.analytics.ScreenViewEvent;

public class IssueOpenedEvent extends ScreenViewEvent {

    public IssueOpenedEvent(final String contentId, final String contentName) {
        super("PRESENTER_ISSUE_OPENED", contentId, contentName);
    }
}
