/*
 * Gives the presenter's Dagger factories access to services held by the hosting
 * PresenterActivity's component, and builds the IssueListPresenter from the activity's launch
 * intent. Each getter forwards to the PresenterComponent obtained once at construction, so the
 * module keeps using that component even if the activity later returns a different one.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;
import android.content.Intent;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.presenter.AnalyticsTracker;
import com.raltalor.purple.android.presenter.PresenterActivity;
import com.raltalor.purple.android.presenter.PresenterComponent;

public class MultiIssueContentPresenterModule {

    private final PresenterActivity presenterActivity;

    private final PresenterComponent presenter;

    public MultiIssueContentPresenterModule(final PresenterActivity presenterActivity) {
        this.presenterActivity = presenterActivity;
        // getComponent is read only here; all shown getters forward to this captured reference.
        this.presenter = presenterActivity.getComponent();
    }

    public PresenterComponent getPresenter() {
        return presenter;
    }

    public KioskManager getKioskManager() {
        return presenter.getKioskManager();
    }

    /**
     * Several getter names differ from the component method they forward to, and the factories in
     * this package call them by the module's names, for example getKioskStore for KioskSettings
     * and getKioskService for KioskPurchasesManager.
     */
    public KioskSettings getKioskStore() {
        return presenter.getKioskSettings();
    }

    public ContentManager getContentManager() {
        return presenter.getContentManager();
    }

    public KioskPurchasesManager getKioskService() {
        return presenter.getKioskPurchasesManager();
    }

    public ByteStore getBookmarkStore() {
        return presenter.getByteStore();
    }

    public ItemRepository getSettingsStore() {
        return presenter.getItemRepository();
    }

    public ActionUrlManager getActionUrlManager() {
        return presenter.getActionUrlManager();
    }

    public AppMenuManager getMenuController() {
        return presenter.getMenuManager();
    }

    public AppConfigProvider getAppConfig() {
        return presenter.getAppConfigProvider();
    }

    public AnalyticsTracker getNavigator() {
        return presenter.getAnalyticsTracker();
    }

    public MetadataManager getAppState() {
        return presenter.getMetadataManager();
    }

    /**
     * Builds a new IssueListPresenter on every call from the activity's current intent. A missing
     * EXTRA_CONTENT_ID gives a null content id, and a missing EXTRA_CONTENT_VERSION gives -1, so
     * an intent carrying only the id yields version -1, while one carrying version 3 yields 3.
     */
    public IssueListPresenter createPresenter(Activity activity,
                                              KioskManager kioskManager,
                                              PresenterMode mode,
                                              ActionUrlManager actionUrlManager) {
        Intent intent = activity.getIntent();
        String contentId = intent.getStringExtra("EXTRA_CONTENT_ID");
        int contentVersion = intent.getIntExtra("EXTRA_CONTENT_VERSION", -1);
        return new IssueListPresenter(contentId, contentVersion, mode, kioskManager, actionUrlManager);
    }
}
