/*
 * Supplies a StorytellingContent by passing the ContentStore from its Provider to the module's
 * provideStorytellingView; the constructor and create only capture the module and provider for
 * later get() calls.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContentEngineFactory implements Factory<StorytellingContent> {
    private final StorytellingModule module;
    private final Provider<ContentStore> contentManager;

    public ContentEngineFactory(StorytellingModule module, Provider<ContentStore> contentManager) {
        this.module = module;
        this.contentManager = contentManager;
    }

    @Override
    public StorytellingContent get() {
        // The module is called on every get() with no caching, and a null return fails at once
        // with a NullPointerException carrying this message.
        return Preconditions.checkNotNull(module.provideStorytellingView(contentManager.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ContentEngineFactory create(StorytellingModule module, Provider<ContentStore> contentManager) {
        return new ContentEngineFactory(module, contentManager);
    }
}
