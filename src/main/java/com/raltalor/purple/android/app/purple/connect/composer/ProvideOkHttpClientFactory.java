/*
 * Dagger factory for the module's OkHttpClient. Every get() calls provideOkHttpClient, so it
 * builds a new client each time unless a caller caches it; a null result from the module fails
 * with the given message.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
    private final ComposerConnectActivityModule module;

    public ProvideOkHttpClientFactory(ComposerConnectActivityModule composerConnectActivityModule) {
        this.module = composerConnectActivityModule;
    }

    @Override
    public OkHttpClient get() {
        return Preconditions.checkNotNull(this.module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideOkHttpClientFactory create(ComposerConnectActivityModule composerConnectActivityModule) {
        return new ProvideOkHttpClientFactory(composerConnectActivityModule);
    }
}
