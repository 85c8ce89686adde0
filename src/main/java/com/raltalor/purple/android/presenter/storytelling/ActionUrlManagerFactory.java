/*
 * Adapts MultiIssueContentPresenterModule.getActionUrlManager to Dagger's Factory interface, so a
 * component can obtain the ActionUrlManager lazily with one module call per get().
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.app.ActionUrlManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActionUrlManagerFactory implements Factory<ActionUrlManager> {
  private final MultiIssueContentPresenterModule module;

  public ActionUrlManagerFactory(MultiIssueContentPresenterModule module) {
    this.module = module;
  }

  @Override
  public ActionUrlManager get() {
    // A null from the module throws NullPointerException with this message instead of being handed
    // to the consumer.
    return Preconditions.checkNotNull(module.getActionUrlManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ActionUrlManagerFactory create(MultiIssueContentPresenterModule module) {
    return new ActionUrlManagerFactory(module);
  }
}
