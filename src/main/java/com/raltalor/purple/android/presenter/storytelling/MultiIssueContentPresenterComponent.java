/*
 * Declares the injection entry point for MultiIssueContentPresenterFragment, a builder that takes
 * the activity and the module, and access to a builder for the nested ContentLoaderComponent.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Activity;

public interface MultiIssueContentPresenterComponent {
    void inject(MultiIssueContentPresenterFragment multiIssueContentPresenterFragment);

    interface Builder {
        Builder bindActivity(Activity activity);

        Builder multiIssueContentPresenterModule(MultiIssueContentPresenterModule module);

        MultiIssueContentPresenterComponent build();
    }

    ContentLoaderComponent.Builder contentLoaderComponentBuilder();
}
