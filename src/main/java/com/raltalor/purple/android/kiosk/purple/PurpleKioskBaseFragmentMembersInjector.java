/*
 * Assigns the event bus and view model factory on a PurpleKioskBaseFragment through static helpers
 * that write its public fields directly. The constructor only stores the two providers, and the
 * static methods need just the instance and the value to set.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProvider;

import de.psdev.asyncotto.EventBus;

import javax.inject.Provider;

public final class PurpleKioskBaseFragmentMembersInjector {

	private final Provider<EventBus> eventBusProvider;

	private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

	public PurpleKioskBaseFragmentMembersInjector(final Provider<EventBus> eventBusProvider, final Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
		this.eventBusProvider = eventBusProvider;
		this.viewModelFactoryProvider = viewModelFactoryProvider;
	}

	public static void injectEventBus(final PurpleKioskBaseFragment instance, final EventBus eventBus) {
		instance.mEventBus = eventBus;
	}

	public static void injectViewModelFactory(final PurpleKioskBaseFragment instance, final ViewModelProvider.Factory viewModelFactory) {
		instance.viewModelFactory = viewModelFactory;
	}

}
