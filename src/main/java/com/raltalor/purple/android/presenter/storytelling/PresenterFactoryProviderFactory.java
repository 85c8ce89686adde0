/*
 * Stateless factory shared through INSTANCE. Each get returns a new PresenterFactoryImpl from
 * PresenterFactories.create, checked for null.
 */
package com.raltalor.purple.android.presenter.storytelling;

public final class PresenterFactoryProviderFactory implements dagger.internal.Factory {
    private static final PresenterFactoryProviderFactory INSTANCE = new PresenterFactoryProviderFactory();

    public StorytellingFragmentFactory get() {
        return dagger.internal.Preconditions.checkNotNull(PresenterFactories.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PresenterFactoryProviderFactory create() {
        return INSTANCE;
    }
}
