/*
 * Supplies a MetadataManager by calling the module's getAppState on every get. A null result makes
 * Dagger's checkNotNull throw a NullPointerException with the given message. create is a static
 * shorthand for the constructor.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.metadata.MetadataManager;

public final class AppModelProviderFactory implements dagger.internal.Factory {
    private final MultiIssueContentPresenterModule module;

    public AppModelProviderFactory(MultiIssueContentPresenterModule module) {
        this.module = module;
    }

    public MetadataManager get() {
        return dagger.internal.Preconditions.checkNotNull(this.module.getAppState(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppModelProviderFactory create(MultiIssueContentPresenterModule module) {
        return new AppModelProviderFactory(module);
    }
}
