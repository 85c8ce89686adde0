/*
 * Supplies an AnalyticsTracker by calling the module's getNavigator on every get. A null result
 * throws a NullPointerException with the given message. create only wraps the constructor.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.presenter.AnalyticsTracker;

public final class PresenterStateProviderFactory implements dagger.internal.Factory {
    private final MultiIssueContentPresenterModule module;

    public PresenterStateProviderFactory(MultiIssueContentPresenterModule module) {
        this.module = module;
    }

    public AnalyticsTracker get() {
        return dagger.internal.Preconditions.checkNotNull(this.module.getNavigator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PresenterStateProviderFactory create(MultiIssueContentPresenterModule module) {
        return new PresenterStateProviderFactory(module);
    }
}
