package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.presenter.PresenterProvider;

/**
 * Factory that yields the module's getPresenter() result. The module is asked on every get(), and
 * nothing is stored here.
 */
public final class PresenterProviderFactory implements dagger.internal.Factory {
    private final MultiIssuePresenterModule module;

    @Override
    public Object b() {
        // b() only forwards to get(), so both calls return the module's current value.
        return get();
    }

    public PresenterProviderFactory(MultiIssuePresenterModule module) {
        this.module = module;
    }

    public PresenterProvider get() {
        // The message applies to a null result from getPresenter, which is not declared nullable.
        return dagger.internal.Preconditions.checkNotNull(this.module.getPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PresenterProviderFactory create(MultiIssuePresenterModule module) {
        return new PresenterProviderFactory(module);
    }
}
