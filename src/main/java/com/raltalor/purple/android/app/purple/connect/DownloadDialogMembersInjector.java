/*
 * Sets a DownloadProgressDialog's package-private contentManager field through the static
 * injectContentManager; the constructor only stores the given provider.
 */
package com.raltalor.purple.android.app.purple.connect;

import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Provider;

public final class DownloadDialogMembersInjector {
  private final Provider<ContentManager> contentManagerProvider;

  public DownloadDialogMembersInjector(Provider<ContentManager> contentManagerProvider) {
    this.contentManagerProvider = contentManagerProvider;
  }

  public static void injectContentManager(DownloadProgressDialog instance, ContentManager contentManager) {
    instance.contentManager = contentManager;
  }
}
