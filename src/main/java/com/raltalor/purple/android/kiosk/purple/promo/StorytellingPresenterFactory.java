/*
 * Dagger factory that asks PromoModule for the StorytellingFragmentFactory. It needs no other
 * dependencies, so get passes only the module to the static providePresenter. A null result from
 * the module raises a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorytellingPresenterFactory implements Factory<StorytellingFragmentFactory> {
    private final PromoModule module;

    public StorytellingPresenterFactory(PromoModule module) {
        this.module = module;
    }

    @Override
    public StorytellingFragmentFactory get() {
        return providePresenter(module);
    }

    public static StorytellingFragmentFactory providePresenter(PromoModule instance) {
        return Preconditions.checkNotNull(instance.provideStorytellingFragmentFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
