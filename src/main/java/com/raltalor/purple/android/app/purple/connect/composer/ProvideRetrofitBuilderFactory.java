/*
 * Dagger factory that builds the module's Retrofit builder from its two inputs. Each get() first
 * takes an OkHttpClient and then a Serializer from their providers, hands both to
 * provideRetrofitBuilder, and rejects a null result with the message shown. The providers are read
 * on every call, so any scoping of the client or serializer is decided by those providers, not
 * here.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.Serializer;

import retrofit2.Retrofit;

public final class ProvideRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
    private final ComposerConnectActivityModule module;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<Serializer> serializerProvider;

    public ProvideRetrofitBuilderFactory(ComposerConnectActivityModule composerConnectActivityModule, Provider<OkHttpClient> okHttpClientProvider, Provider<Serializer> serializerProvider) {
        this.module = composerConnectActivityModule;
        this.okHttpClientProvider = okHttpClientProvider;
        this.serializerProvider = serializerProvider;
    }

    @Override
    public Retrofit.Builder get() {
        // If either provider throws, the module method is never reached.
        return Preconditions.checkNotNull(this.module.provideRetrofitBuilder(this.okHttpClientProvider.get(), this.serializerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideRetrofitBuilderFactory create(ComposerConnectActivityModule composerConnectActivityModule, Provider<OkHttpClient> okHttpClientProvider, Provider<Serializer> serializerProvider) {
        return new ProvideRetrofitBuilderFactory(composerConnectActivityModule, okHttpClientProvider, serializerProvider);
    }
}
