/*
 * Supplies the content id for the storytelling fragment level by calling
 * StorytellingModule.provideContentId with the activity from the provider. The fragment component
 * wraps it in DoubleCheck, so get runs at most once per component, and the script engine factory
 * reads the memoized value.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StorytellingIdFactory implements Factory<String> {
    private final StorytellingModule module;

    private final Provider<Activity> activityProvider;

    public StorytellingIdFactory(StorytellingModule module,
            Provider<Activity> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public String get() {
        // A null from the module becomes a NullPointerException with this message, so callers
        // never receive a null id.
        return Preconditions.checkNotNull(
                module.provideContentId(activityProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static StorytellingIdFactory create(StorytellingModule module,
            Provider<Activity> activityProvider) {
        return new StorytellingIdFactory(module, activityProvider);
    }
}
