package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;

/**
 * Root of the storytelling presenter graph, one per presenter module: the application and the
 * presenter mode.
 */
public interface StorytellingPresenterComponent {

    MultiIssueContentPresenterComponent.Builder activityComponentBuilder();

    void inject(StorytellingContentPresenter storytellingContentPresenter);

    interface Builder {

        Builder application(Application application);

        Builder presenterMode(PresenterMode presenterMode);

        StorytellingPresenterComponent build();
    }
}
