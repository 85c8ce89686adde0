/*
 * Dagger factory that builds a DeleteContentProgressDialogViewModel from a provided
 * ContentManager; get and createViewModel return a new instance on each call, and create only
 * wraps the provider.
 */
package com.raltalor.purple.android.app.purple.settings;

import javax.inject.Provider;

import com.raltalor.purple.android.content.ContentManager;

import dagger.internal.Factory;

public final class DeleteContentProgressDialogViewModel_Factory implements Factory<DeleteContentProgressDialogViewModel> {
  private final Provider<ContentManager> contentManagerProvider;

  public DeleteContentProgressDialogViewModel_Factory(
      Provider<ContentManager> contentManagerProvider) {
    this.contentManagerProvider = contentManagerProvider;
  }

  @Override
  public DeleteContentProgressDialogViewModel get() {
    return createViewModel();
  }

  public static DeleteContentProgressDialogViewModel_Factory create(
      Provider<ContentManager> contentManagerProvider) {
    return new DeleteContentProgressDialogViewModel_Factory(contentManagerProvider);
  }

  public DeleteContentProgressDialogViewModel createViewModel() {
    // Fetches the ContentManager from its provider each time a view model is built, not when the
    // factory is created.
    return new DeleteContentProgressDialogViewModel(contentManagerProvider.get());
  }
}
