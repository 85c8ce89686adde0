/*
 * Exposes MultiIssueContentPresenterModule.getContentManager as a Dagger Factory, calling the
 * module anew on every get() request.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.content.ContentManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContentManagerFactory implements Factory<ContentManager> {
  private final MultiIssueContentPresenterModule module;

  public ContentManagerFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public ContentManager get() {
    // checkNotNull turns a null from the module into a NullPointerException carrying this message,
    // so get() never returns null.
    return Preconditions.checkNotNull(module.getContentManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ContentManagerFactory create(MultiIssueContentPresenterModule module) {
    return new ContentManagerFactory(module);
  }
}
