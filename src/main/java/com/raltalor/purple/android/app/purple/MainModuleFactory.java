/*
 * Builds the MainModule by resolving seven dependencies on each get() and passing their values to
 * PurpleModule.provideMainModule. KioskFactory passes most of its providers through unresolved.
 * This factory instead builds every dependency, including the KioskContext and Presenter2, before
 * the module method runs.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Application;

import com.raltalor.purple.android.app.AppHelper;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.purple.json.MainModule;
import com.raltalor.purple.android.app.actions.ActionSettings;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.Presenter2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainModuleFactory implements Factory<MainModule> {
    private final javax.inject.Provider<Application> application;

    private final javax.inject.Provider<FontLoader> appFactory;

    private final javax.inject.Provider<AppHelper> appItem;

    private final javax.inject.Provider<KioskContext> kioskSource;

    private final javax.inject.Provider<Presenter2> presenter;

    private final javax.inject.Provider<TrackingManager> tracking;

    private final javax.inject.Provider<ActionSettings> actionSettings;

    /**
     * Stores the providers without resolving any of them, so constructing the factory never
     * triggers construction of a KioskContext, Presenter2 or TrackingManager.
     */
    public MainModuleFactory(final javax.inject.Provider<Application> application, final javax.inject.Provider<FontLoader> appFactory, final javax.inject.Provider<AppHelper> appItem, final javax.inject.Provider<KioskContext> kioskSource, final javax.inject.Provider<Presenter2> presenter, final javax.inject.Provider<TrackingManager> tracking, final javax.inject.Provider<ActionSettings> actionSettings) {
        this.application = application;
        this.appFactory = appFactory;
        this.appItem = appItem;
        this.kioskSource = kioskSource;
        this.presenter = presenter;
        this.tracking = tracking;
        this.actionSettings = actionSettings;
    }

    @Override
    public MainModule get() {
        return provideMainModule();
    }

    public MainModule provideMainModule() {
        // Java evaluates the arguments left to right, so application is resolved first and
        // actionSettings last. For example, if kioskSource.get() throws, presenter, tracking and
        // actionSettings are never requested. A null MainModule throws NullPointerException with
        // the message.
        return Preconditions.checkNotNull(PurpleModule.provideMainModule(application.get(), appFactory.get(), appItem.get(), kioskSource.get(), presenter.get(), tracking.get(), actionSettings.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static MainModuleFactory create(final javax.inject.Provider<Application> application, final javax.inject.Provider<FontLoader> appFactory, final javax.inject.Provider<AppHelper> appItem, final javax.inject.Provider<KioskContext> kioskSource, final javax.inject.Provider<Presenter2> presenter, final javax.inject.Provider<TrackingManager> tracking, final javax.inject.Provider<ActionSettings> actionSettings) {
        // Each create() call returns a new factory wrapping the same seven providers it was given.
        return new MainModuleFactory(application, appFactory, appItem, kioskSource, presenter, tracking, actionSettings);
    }
}
