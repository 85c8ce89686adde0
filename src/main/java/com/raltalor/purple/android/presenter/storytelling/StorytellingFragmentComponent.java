/*
 * Contract for the storytelling fragment level: it injects a MagazinePresenterFragment and exposes
 * the event bus, metadata manager and storytelling config it holds. Its nested builder must
 * receive a StorytellingModule before build is called.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;

import de.psdev.asyncotto.EventBus;

public abstract interface StorytellingFragmentComponent {

    public abstract void inject(MagazinePresenterFragment magazinePresenterFragment);

    public abstract EventBus getEventBus();

    public abstract MetadataManager getMetadataManager();

    public abstract StorytellingConfig getStorytellingConfig();

    public static abstract interface StorytellingFragmentComponentBuilder {

        public abstract StorytellingFragmentComponent build();

        public abstract StorytellingFragmentComponentBuilder module(StorytellingModule module);
    }
}
