/*
 * Builds an IssueListPresenter by passing the current Activity, KioskManager, PresenterMode and
 * ActionUrlManager, each fetched from its provider, to the module's createPresenter. Every get
 * asks each provider anew, so the presenter receives whatever instances those providers hand out
 * at that moment. A null return from createPresenter throws NullPointerException with the given
 * message. create is a static shorthand for the constructor and keeps the same argument order.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.kiosk.KioskManager;

public final class IssueListPresenterFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<Activity> activityProvider;
    private final javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider;
    private final javax.inject.Provider<KioskManager> kioskManagerProvider;
    private final MultiIssueContentPresenterModule module;
    private final javax.inject.Provider<PresenterMode> presenterModeProvider;

    public IssueListPresenterFactory(MultiIssueContentPresenterModule module, javax.inject.Provider<Activity> activityProvider, javax.inject.Provider<KioskManager> kioskManagerProvider, javax.inject.Provider<PresenterMode> presenterModeProvider, javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
        this.kioskManagerProvider = kioskManagerProvider;
        this.presenterModeProvider = presenterModeProvider;
        this.actionUrlManagerProvider = actionUrlManagerProvider;
    }

    public IssueListPresenter get() {
        // Arguments reach createPresenter in the order activity, kiosk manager, mode, action URL
        // manager. This differs from the constructor's order of module, activity, kiosk manager,
        // mode, action URL manager.
        return dagger.internal.Preconditions.checkNotNull(this.module.createPresenter(this.activityProvider.get(), this.kioskManagerProvider.get(), this.presenterModeProvider.get(), this.actionUrlManagerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static IssueListPresenterFactory create(MultiIssueContentPresenterModule module, javax.inject.Provider<Activity> activityProvider, javax.inject.Provider<KioskManager> kioskManagerProvider, javax.inject.Provider<PresenterMode> presenterModeProvider, javax.inject.Provider<ActionUrlManager> actionUrlManagerProvider) {
        return new IssueListPresenterFactory(module, activityProvider, kioskManagerProvider, presenterModeProvider, actionUrlManagerProvider);
    }
}
