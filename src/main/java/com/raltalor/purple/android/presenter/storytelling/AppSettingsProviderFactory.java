/*
 * Supplies a ByteStore by calling the module's getBookmarkStore on every get. A null result throws
 * a NullPointerException with the given message. create simply wraps the constructor.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.ByteStore;

public final class AppSettingsProviderFactory implements dagger.internal.Factory {
    private final MultiIssueContentPresenterModule module;

    public AppSettingsProviderFactory(MultiIssueContentPresenterModule module) {
        this.module = module;
    }

    public ByteStore get() {
        return dagger.internal.Preconditions.checkNotNull(this.module.getBookmarkStore(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppSettingsProviderFactory create(MultiIssueContentPresenterModule module) {
        return new AppSettingsProviderFactory(module);
    }
}
