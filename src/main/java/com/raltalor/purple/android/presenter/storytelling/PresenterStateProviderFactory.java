package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.presenter.PresenterState;

/**
 * Factory that yields the module's getNavigator() result typed as PresenterState. The module is
 * asked on every get().
 */
public final class PresenterStateProviderFactory implements dagger.internal.Factory {
    private final MultiIssuePresenterModule module;

    @Override
    public Object b() {
        // b() only forwards to get(), so both calls return the module's current value.
        return get();
    }

    public PresenterStateProviderFactory(MultiIssuePresenterModule module) {
        this.module = module;
    }

    public PresenterState get() {
        // The message applies to a null result from getNavigator, which is not declared nullable.
        return dagger.internal.Preconditions.checkNotNull(this.module.getNavigator(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PresenterStateProviderFactory create(MultiIssuePresenterModule module) {
        return new PresenterStateProviderFactory(module);
    }
}
