/*
 * Static entry point that returns a new PresenterFactoryImpl on each call.
 */
package com.raltalor.purple.android.presenter.storytelling;

public abstract class PresenterFactories {
    public static StorytellingFragmentFactory create() {
        return new PresenterFactoryImpl();
    }
}
