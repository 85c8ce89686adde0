/*
 * get resolves the EventBus provider at every call and hands the bus to the static
 * provideThirdParty. That method returns whatever the module's provideEventBus gives back, and
 * throws a NullPointerException instead of returning null.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import de.psdev.asyncotto.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that passes the injected EventBus through PromoModule.provideEventBus.
 */
public final class ThirdPartyProviderFactory implements Factory<EventBus> {
    private final PromoModule module;
    /**
     * Holds the incoming bus provider; the bus is not read until get runs.
     */
    private final Provider<EventBus> pluginProvider;

    public ThirdPartyProviderFactory(PromoModule module, Provider<EventBus> pluginProvider) {
        this.module = module;
        this.pluginProvider = pluginProvider;
    }

    @Override
    public EventBus get() {
        return provideThirdParty(module, pluginProvider.get());
    }

    public static EventBus provideThirdParty(PromoModule instance, EventBus plugin) {
        return Preconditions.checkNotNull(instance.provideEventBus(plugin), "Cannot return null from a non-@Nullable @Provides method");
    }
}
