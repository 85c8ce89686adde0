/*
 * Supplies a StorytellingViewConfig as a Dagger Factory by asking the StorytellingModule to build
 * one from the Application that the injected Provider yields.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModelFactory implements Factory<StorytellingViewConfig> {
    private final StorytellingModule module;
    private final Provider<Application> application;

    public AppModelFactory(StorytellingModule module, Provider<Application> application) {
        this.module = module;
        this.application = application;
    }

    @Override
    public StorytellingViewConfig get() {
        // Each get() fetches the Application again and calls the module anew, so nothing is
        // cached; a null result throws NullPointerException with this message.
        return Preconditions.checkNotNull(module.provideStorytellingViewConfig(application.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppModelFactory create(StorytellingModule module, Provider<Application> application) {
        return new AppModelFactory(module, application);
    }
}
