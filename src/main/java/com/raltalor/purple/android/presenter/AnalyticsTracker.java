package com.raltalor.purple.android.presenter;

import com.raltalor.purple.android.presenter.analytics.ScreenViewEvent;
import com.raltalor.purple.android.presenter.analytics.UserInteractionEvent;

/**
 * Where presenters send their analytics events.
 */
public interface AnalyticsTracker {

    void track(ScreenViewEvent screenView);

    void track(UserInteractionEvent userInteraction);
}
