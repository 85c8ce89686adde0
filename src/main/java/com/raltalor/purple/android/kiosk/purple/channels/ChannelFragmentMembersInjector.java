/*
 * Holds the providers needed to populate a KioskChannelFragment and exposes static setters that
 * write the adapter and the manager straight into the fragment's fields.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import de.psdev.asyncotto.EventBus;
import javax.inject.Provider;

public final class ChannelFragmentMembersInjector {

    private final Provider<ChannelArticleAdapter> viewHolderProvider;
    private final Provider<KioskManagerImpl> managerProvider;
    private final Provider<EventBus> eventBusProvider;
    private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

    /**
     * The parameters come in a different order from the field declarations; callers must match
     * this signature, not the field order.
     */
    public ChannelFragmentMembersInjector(Provider<EventBus> eventBusProvider, Provider<ViewModelProvider.Factory> viewModelFactoryProvider, Provider<KioskManagerImpl> managerProvider, Provider<ChannelArticleAdapter> viewHolderProvider) {

        this.eventBusProvider = eventBusProvider;
        this.viewModelFactoryProvider = viewModelFactoryProvider;
        this.managerProvider = managerProvider;
        this.viewHolderProvider = viewHolderProvider;
    }

    /**
     * Assigns straight to the fragment field with no null check, so a null adapter is stored as it
     * is.
     */
    public static void injectArticleViewHolder(KioskChannelFragment kioskChannelFragment, ChannelArticleAdapter channelArticleAdapter) {
        kioskChannelFragment.channelArticleAdapter = channelArticleAdapter;
    }

    public static void injectManager(KioskChannelFragment kioskChannelFragment, KioskManagerImpl manager) {
        kioskChannelFragment.manager = manager;
    }
}
