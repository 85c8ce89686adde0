/*
 * Dependency interface that presenter fragments reach through
 * BasePresenterFragment.getPresenterComponent, which asks the hosting PresenterActivity for it.
 * Most members are getters for app services such as configuration, metadata, content, kiosk,
 * storage and menus. navigate and close are the two action methods.
 */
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
     * flags is a boxed Integer, so callers may pass null where no flags apply.
     */
    void navigate(String localUrl, Integer flags, String actionName, String text, LibraryItem item);

    AppConfigProvider getAppConfigProvider();

    MetadataManager getMetadataManager();

    /**
     * Returns the Presenter itself, despite the factory wording in the name.
     */
    Presenter getPresenterFactory();

    void close();

    AnalyticsTracker getAnalyticsTracker();

    KioskPurchasesManager getKioskPurchasesManager();

    ContentManager getContentManager();

    KioskSettings getKioskSettings();

    ByteStore getByteStore();

    ActionUrlManager getActionUrlManager();

    ItemRepository getItemRepository();

    KioskManager getKioskManager();

    AppMenuManager getMenuManager();
}
