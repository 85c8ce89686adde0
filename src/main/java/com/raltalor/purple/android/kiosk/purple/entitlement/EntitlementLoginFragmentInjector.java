/*
 * Static helpers that write the login presenter provider and the menu manager into package-visible
 * fields of an EntitlementLoginFragment. The constructor only stores four providers, which these
 * helpers do not read.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.menu.AppMenuManager;

import javax.inject.Provider;

public final class EntitlementLoginFragmentInjector {
    private final Provider<de.psdev.asyncotto.EventBus> eventBusProvider;

    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    private final Provider<LoginPresenter> loginPresenterProvider;

    private final Provider<AppMenuManager> trackerProvider;

    public EntitlementLoginFragmentInjector(
        Provider<de.psdev.asyncotto.EventBus> eventBusProvider,
        Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
        Provider<LoginPresenter> loginPresenterProvider, Provider<AppMenuManager> trackerProvider) {
        this.eventBusProvider = eventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.loginPresenterProvider = loginPresenterProvider;
        this.trackerProvider = trackerProvider;
    }

    public static void injectViewModelProvider(EntitlementLoginFragment instance,
        Provider<LoginPresenter> viewModelProvider) {
        // Stores the provider itself rather than a presenter, so the fragment resolves the
        // presenter each time providePresenter is called.
        instance.viewModelProvider = viewModelProvider;
    }

    public static void injectTracker(EntitlementLoginFragment instance, AppMenuManager tracker) {
        // The fragment reads this in onResume, so it must be set before the fragment resumes.
        instance.tracker = tracker;
    }
}
