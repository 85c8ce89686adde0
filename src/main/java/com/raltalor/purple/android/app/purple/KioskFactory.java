/*
 * Assembles a KioskContext, the type that KioskManagerFactory, KioskPresenterFactory and
 * MainModuleFactory each take a provider of. The constructor stores eighteen providers and
 * resolves none of them. provideKiosk resolves only the kiosk settings and passes the other
 * seventeen to PurpleModule.provideKioskContext still wrapped. Whether and when those seventeen
 * are built is therefore decided by that module method, not here. Field names do not follow their
 * types: for example, appStatus carries ItemRepository and appTracking carries ActionSettings. Go
 * by the type when tracing a dependency.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.AppSingleton;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.ByteStore;
import com.raltalor.purple.android.app.config.AppConfigProvider;
import com.raltalor.purple.android.app.dialog.DialogSource;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.kiosk.KioskSettings;
import com.raltalor.purple.android.app.push.PushManager;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskFactory implements Factory<KioskContext> {
    /**
     * The module receives this dependency as a KioskSettings value, not as a provider, so it is
     * built before the module method starts.
     */
    private final javax.inject.Provider<KioskSettings> kioskSettings;

    private final javax.inject.Provider<ContentManager> content;

    private final javax.inject.Provider<KioskListener> kioskItems;

    private final javax.inject.Provider<PushManager> pushManager;

    private final javax.inject.Provider<ActionUrlManager> actionUrlManager;

    private final javax.inject.Provider<ByteStore> reader;

    private final javax.inject.Provider<SettingsStore> appSettings;

    private final javax.inject.Provider<AppMenuManager> menu;

    private final javax.inject.Provider<ItemRepository> appStatus;

    private final javax.inject.Provider<FontLoader> appProvider;

    private final javax.inject.Provider<AppHelper> appItem;

    private final javax.inject.Provider<AppSingleton> appContext;

    private final javax.inject.Provider<MetadataManager> appExtras;

    private final javax.inject.Provider<MenuContentHost> appSession;

    private final javax.inject.Provider<ActionSettings> appTracking;

    private final javax.inject.Provider<ConnectivityService> connectivity;

    private final javax.inject.Provider<AppConfigProvider> configSettings;

    private final javax.inject.Provider<DialogSource> dialogs;

    /**
     * Parameters are stored, never resolved. Every provider here has a distinct type argument, so
     * passing two of them in swapped order fails to compile rather than silently mis-wiring.
     */
    public KioskFactory(final javax.inject.Provider<KioskSettings> kioskSettings, final javax.inject.Provider<ContentManager> content, final javax.inject.Provider<KioskListener> kioskItems, final javax.inject.Provider<PushManager> pushManager, final javax.inject.Provider<ActionUrlManager> actionUrlManager, final javax.inject.Provider<ByteStore> reader, final javax.inject.Provider<SettingsStore> appSettings, final javax.inject.Provider<AppMenuManager> menu, final javax.inject.Provider<ItemRepository> appStatus, final javax.inject.Provider<FontLoader> appProvider, final javax.inject.Provider<AppHelper> appItem, final javax.inject.Provider<AppSingleton> appContext, final javax.inject.Provider<MetadataManager> appExtras, final javax.inject.Provider<MenuContentHost> appSession, final javax.inject.Provider<ActionSettings> appTracking, final javax.inject.Provider<ConnectivityService> connectivity, final javax.inject.Provider<AppConfigProvider> configSettings, final javax.inject.Provider<DialogSource> dialogs) {
        this.kioskSettings = kioskSettings;
        this.content = content;
        this.kioskItems = kioskItems;
        this.pushManager = pushManager;
        this.actionUrlManager = actionUrlManager;
        this.reader = reader;
        this.appSettings = appSettings;
        this.menu = menu;
        this.appStatus = appStatus;
        this.appProvider = appProvider;
        this.appItem = appItem;
        this.appContext = appContext;
        this.appExtras = appExtras;
        this.appSession = appSession;
        this.appTracking = appTracking;
        this.connectivity = connectivity;
        this.configSettings = configSettings;
        this.dialogs = dialogs;
    }

    @Override
    public KioskContext get() {
        return provideKiosk();
    }

    /**
     * kioskSettings is resolved on every call, so repeated get() calls each pass whatever that
     * provider yields at that moment. The seventeen provider objects passed alongside are the same
     * instances on every call. A null KioskContext throws NullPointerException with the message.
     */
    public KioskContext provideKiosk() {
        // Only the kiosk settings are resolved eagerly; the remaining providers are handed over as-is
        return Preconditions.checkNotNull(PurpleModule.provideKioskContext(kioskSettings.get(), content, kioskItems, pushManager, actionUrlManager, reader, appSettings, menu, appStatus, appProvider, appItem, appContext, appExtras, appSession, appTracking, connectivity, configSettings, dialogs), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Argument order must match the constructor's. As there, putting a provider of one type in the
     * slot of another type is caught by the compiler.
     */
    public static KioskFactory create(final javax.inject.Provider<KioskSettings> kioskSettings, final javax.inject.Provider<ContentManager> content, final javax.inject.Provider<KioskListener> kioskItems, final javax.inject.Provider<PushManager> pushManager, final javax.inject.Provider<ActionUrlManager> actionUrlManager, final javax.inject.Provider<ByteStore> reader, final javax.inject.Provider<SettingsStore> appSettings, final javax.inject.Provider<AppMenuManager> menu, final javax.inject.Provider<ItemRepository> appStatus, final javax.inject.Provider<FontLoader> appProvider, final javax.inject.Provider<AppHelper> appItem, final javax.inject.Provider<AppSingleton> appContext, final javax.inject.Provider<MetadataManager> appExtras, final javax.inject.Provider<MenuContentHost> appSession, final javax.inject.Provider<ActionSettings> appTracking, final javax.inject.Provider<ConnectivityService> connectivity, final javax.inject.Provider<AppConfigProvider> configSettings, final javax.inject.Provider<DialogSource> dialogs) {
        return new KioskFactory(kioskSettings, content, kioskItems, pushManager, actionUrlManager, reader, appSettings, menu, appStatus, appProvider, appItem, appContext, appExtras, appSession, appTracking, connectivity, configSettings, dialogs);
    }
}
