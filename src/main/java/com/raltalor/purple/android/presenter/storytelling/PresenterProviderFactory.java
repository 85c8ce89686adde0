/*
 * Supplies a PresenterComponent by calling the module's getPresenter on every get. A null result
 * throws a NullPointerException with the given message. create is a static shorthand for the
 * constructor.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.presenter.PresenterComponent;

public final class PresenterProviderFactory implements dagger.internal.Factory {
    private final MultiIssueContentPresenterModule module;

    public PresenterProviderFactory(MultiIssueContentPresenterModule module) {
        this.module = module;
    }

    public PresenterComponent get() {
        return dagger.internal.Preconditions.checkNotNull(this.module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PresenterProviderFactory create(MultiIssueContentPresenterModule module) {
        return new PresenterProviderFactory(module);
    }
}
