/*
 * Creates ComposerConnectFragmentViewModel for dependency injection. Each get() asks the provider
 * for a Retrofit builder and passes it to a new view model, so every call yields a separate
 * instance; create is a static shortcut for the constructor.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ComposerConnectFragmentViewModelFactory implements Factory<ComposerConnectFragmentViewModel> {
    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    public ComposerConnectFragmentViewModelFactory(Provider<Retrofit.Builder> retrofitBuilderProvider) {
        this.retrofitBuilderProvider = retrofitBuilderProvider;
    }

    @Override
    public ComposerConnectFragmentViewModel get() {
        return new ComposerConnectFragmentViewModel(this.retrofitBuilderProvider.get());
    }

    public static ComposerConnectFragmentViewModelFactory create(Provider<Retrofit.Builder> retrofitBuilderProvider) {
        return new ComposerConnectFragmentViewModelFactory(retrofitBuilderProvider);
    }
}
