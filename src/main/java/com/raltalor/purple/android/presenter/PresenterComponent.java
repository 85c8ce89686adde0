package com.raltalor.purple.android.presenter;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.KioskSettings;

/**
 * Dependency graph for PresenterActivity and PresenterFragment
 */
public interface PresenterComponent {

    /**
     * flags is a boxed Integer, so a caller can pass null here.
     */
    void navigate(String localUrl, Integer flags, String actionName, String text, LibraryItem item);

    AppConfigProvider getConfig();

    MetadataManager getTracker();

    Presenter getPresenterFactory();

    void close();

    /**
     * Returns an AnalyticsTracker. Callers of this component should pick accessors by return type,
     * since names such as getSubscriptionInjector, getActionHandler and getHolder differ from
     * their types.
     */
    AnalyticsTracker getSubscriptionInjector();

    KioskPurchasesManager getKiosk();

    ContentManager getContentManager();

    KioskSettings getKioskSettings();

    ByteStore getActionHandler();

    ActionUrlManager getActionUrlManager();

    ItemRepository getHolder();

    KioskManager getKioskManager();

    AppMenuManager getToolbarState();
}
