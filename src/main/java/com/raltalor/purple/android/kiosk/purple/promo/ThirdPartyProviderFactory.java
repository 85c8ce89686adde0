package com.raltalor.purple.android.kiosk.purple.promo;

import de.psdev.a.a_2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory that passes the injected a_2 through PromoModule.provideEventBus.
 */
public final class ThirdPartyProviderFactory implements Factory<a_2> {
    private final PromoModule module;
    private final Provider<a_2> pluginProvider;

    public ThirdPartyProviderFactory(PromoModule module, Provider<a_2> pluginProvider) {
        this.module = module;
        this.pluginProvider = pluginProvider;
    }

    @Override
    public a_2 get() {
        return provideThirdParty(module, pluginProvider.get());
    }

    public static a_2 provideThirdParty(PromoModule instance, a_2 plugin) {
        // If the module returns null, this throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideEventBus(plugin), "Cannot return null from a non-@Nullable @Provides method");
    }
}
