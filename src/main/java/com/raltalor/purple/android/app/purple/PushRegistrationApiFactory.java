/*
 * Creates the PushRegistrationAPI by passing the resolved Retrofit instance to
 * PurpleModule.providePushRegistrationApi on every get().
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.push.PushRegistrationAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Retrofit;

public final class PushRegistrationApiFactory implements Factory<PushRegistrationAPI> {
    private final javax.inject.Provider<Retrofit> retrofit;

    public PushRegistrationApiFactory(final javax.inject.Provider<Retrofit> retrofit) {
        this.retrofit = retrofit;
    }

    @Override
    public PushRegistrationAPI get() {
        return providePushRegistration();
    }

    public PushRegistrationAPI providePushRegistration() {
        // The Retrofit provider is asked each time, so the returned API follows whatever Retrofit
        // that provider yields. A null API throws NullPointerException.
        return Preconditions.checkNotNull(PurpleModule.providePushRegistrationApi(retrofit.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PushRegistrationApiFactory create(final javax.inject.Provider<Retrofit> retrofit) {
        return new PushRegistrationApiFactory(retrofit);
    }
}
