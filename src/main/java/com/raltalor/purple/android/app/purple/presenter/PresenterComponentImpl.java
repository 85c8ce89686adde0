/*
 * Implements the PresenterComponent services for one PurplePresenterActivity. Most getters return
 * the instance passed in at construction. The four kiosk getters read through the KioskContext on
 * every call. getPresenterFactory picks the Presenter named in the activity's launching intent.
 * close and navigate both leave the current content: close brings the kiosk activity forward with
 * no data, and navigate starts a new presenter activity for other content and finishes this one.
 */
package com.raltalor.purple.android.app.purple.presenter;

import android.content.Intent;
import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.Presenter;
import com.raltalor.purple.android.presenter.Presenter2;
import com.raltalor.purple.android.presenter.PresenterComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives presenter fragments access to app services on behalf of one PurplePresenterActivity.
 */
class PresenterComponentImpl implements PresenterComponent {

    private static final Logger LOG = LoggerFactory.getLogger(PresenterComponentImpl.class);
    /**
     * Source of the content, kiosk, settings and purchases managers; these are looked up per call
     * rather than copied into fields.
     */
    private final KioskContext kioskContext;

    private final PurplePresenterActivity activity;
    private final AppMenuManager appMenuManager;
    private final ActionUrlManager actionUrlManager;
    private final AppConfig appConfig;
    private final SettingsStore settingsStore;
    private final AnalyticsTracker analyticsTracker;
    private final ByteStore byteStore;
    private final BookmarkManager bookmarkManager;
    private final Presenter2 presenter2;
    private final MenuContentHost menuContentHost;
    private final MetadataManager metadataManager;

    PresenterComponentImpl(final PurplePresenterActivity activity, final AppMenuManager appMenuManager, final ActionUrlManager actionUrlManager, final AppConfig appConfig, final SettingsStore settingsStore, final AnalyticsTracker analyticsTracker, final ByteStore byteStore, final BookmarkManager bookmarkManager, final Presenter2 presenter2, final MenuContentHost host, final KioskContext kioskContext, final MetadataManager metadataManager) {
        this.kioskContext = kioskContext;
        this.activity = activity;
        this.appMenuManager = appMenuManager;
        this.actionUrlManager = actionUrlManager;
        this.appConfig = appConfig;
        this.settingsStore = settingsStore;
        this.analyticsTracker = analyticsTracker;
        this.byteStore = byteStore;
        this.bookmarkManager = bookmarkManager;
        this.presenter2 = presenter2;
        this.menuContentHost = host;
        this.metadataManager = metadataManager;
    }

    @Override
    public AppMenuManager getMenuManager() {
        return appMenuManager;
    }

    @Override
    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    @Override
    public ByteStore getByteStore() {
        return byteStore;
    }

    @Override
    public ActionUrlManager getActionUrlManager() {
        return actionUrlManager;
    }

    @Override
    public ItemRepository getItemRepository() {
        // The same BookmarkManager instance passed in serves as the ItemRepository.
        return bookmarkManager;
    }

    @Override
    public ContentManager getContentManager() {
        return kioskContext.getContentManager();
    }

    @Override
    public KioskManager getKioskManager() {
        return kioskContext.getKioskManager();
    }

    @Override
    public KioskSettings getKioskSettings() {
        return kioskContext.getKioskSettings();
    }

    @Override
    public KioskPurchasesManager getKioskPurchasesManager() {
        return kioskContext.getKioskPurchasesManager();
    }

    @Override
    public AppConfigProvider getAppConfigProvider() {
        // The AppConfig given at construction is returned as its AppConfigProvider view.
        return appConfig;
    }

    @Override
    public MetadataManager getMetadataManager() {
        return metadataManager;
    }

    @Override
    public Presenter getPresenterFactory() {
        // Reads EXTRA_CONTENT_PRESENTER from the launching intent and falls back to the registry's
        // default id when the key is absent or null. getExtras() is null for an intent without
        // extras, so the activity must have been started with some, as every createIntent overload
        // adds them. With PresenterModuleRegistry, an id that no presenter registered under gives
        // null.
        String presenterId = activity.getIntent().getExtras().getString("EXTRA_CONTENT_PRESENTER", presenter2.getDefaultPresenterId());
        return presenter2.getPresenter(presenterId);
    }

    @Override
    public void close() {
        // Returning to the kiosk means opening it with no data URI.
        openKiosk(null);
    }

    public void openKiosk(final Uri uri) {
        Intent kioskIntent = PurpleKioskActivity.createIntent(activity);
        // CLEAR_TOP finishes any activities above an existing kiosk activity in the task, and
        // SINGLE_TOP makes that instance receive the intent through onNewIntent instead of being
        // recreated.
        kioskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        kioskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A null uri leaves the intent without data, which close relies on.
        kioskIntent.setData(uri);
        ActivityUtils.startActivity(activity, kioskIntent);
    }

    @Override
    public void navigate(final String magazineId, final Integer contentVersion, final String contentName, final String presenterId, final LibraryItem bookmark) {
        Intent intent = PurplePresenterActivity.createIntent(activity, magazineId, contentVersion, contentName, presenterId);
        // The bookmark travels as an extra so the new activity can open at it; a null bookmark is
        // stored as a null extra.
        intent.putExtra("EXTRA_BOOKMARK", bookmark);
        ActivityUtils.startActivity(activity, intent);
        // Finishing after the start swaps this activity for the new one, so back does not return
        // to the old content.
        activity.finish();
    }

}
