/*
 * Builds presenter objects tied to the PurplePresenterActivity it was created with.
 * providePresenterComponent wraps the given services and that activity in a new
 * PresenterComponentImpl. provideAnalyticsTracker wraps a TrackingManager in a new
 * AnalyticsTrackerAdapter. Each call constructs a new object, and nothing is cached.
 */
package com.raltalor.purple.android.app.purple.presenter;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.Presenter2;
import com.raltalor.purple.android.presenter.PresenterComponent;

/**
 * Module providing different dependencies to the {@link PresenterComponent}
 */
public class PresenterModule {

    /**
     * Passed into every component built here, which uses it to read intents and to start or finish
     * activities.
     */
    private final PurplePresenterActivity activity;

    public PresenterModule(PurplePresenterActivity activity) {
        this.activity = activity;
    }

    /**
     * The PurpleSettingsManager is handed on as the component's SettingsStore; after the activity,
     * the arguments follow PresenterComponentImpl's constructor order.
     */
    public PresenterComponent providePresenterComponent(AppMenuManager menuContents, ActionUrlManager actionUrlManager, AppConfig appConfig, PurpleSettingsManager settingsManager, AnalyticsTracker tracker, ByteStore byteStore, BookmarkManager bookmarkManager, Presenter2 presenter, MenuContentHost host, KioskContext kioskContext, MetadataManager metadataManager) {
        return new PresenterComponentImpl(activity, menuContents, actionUrlManager, appConfig, settingsManager, tracker, byteStore, bookmarkManager, presenter, host, kioskContext, metadataManager);
    }

    public AnalyticsTracker provideAnalyticsTracker(TrackingManager trackingManager) {
        return new AnalyticsTrackerAdapter(trackingManager);
    }

}
