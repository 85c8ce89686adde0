/*
 * Stateless factory whose get builds a new EventBus through StorytellingProviders.provideEventBus.
 * create always returns the single shared INSTANCE rather than a new factory.
 */
package com.raltalor.purple.android.presenter.storytelling;

public final class EventBusProviderFactory implements dagger.internal.Factory {
    private static final EventBusProviderFactory INSTANCE = new EventBusProviderFactory();

    public de.psdev.asyncotto.EventBus get() {
        return dagger.internal.Preconditions.checkNotNull(StorytellingProviders.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static EventBusProviderFactory create() {
        return INSTANCE;
    }
}
