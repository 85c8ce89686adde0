/*
 * Dagger Factory for PlaceholderDrawableLoader. Each get() takes a FontLoader from the stored
 * provider, passes it to PurpleKioskModule.provideIssueViewModel, and rejects a null result with
 * Preconditions.checkNotNull.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.kiosk.purple.channels.PlaceholderDrawableLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PurpleKioskModuleProvideIssueViewModelFactory implements Factory<PlaceholderDrawableLoader> {
  private final PurpleKioskModule module;

  private final Provider<FontLoader> applicationComponentProvider;

  public PurpleKioskModuleProvideIssueViewModelFactory(
      PurpleKioskModule module, Provider<FontLoader> applicationComponentProvider) {
    this.module = module;
    this.applicationComponentProvider = applicationComponentProvider;
  }

  @Override
  public PlaceholderDrawableLoader get() {
    // The FontLoader is fetched from the provider on every call rather than kept. Because the
    // module builds a new loader each time, two get() calls return two distinct
    // PlaceholderDrawableLoader instances.
    return Preconditions.checkNotNull(
        module.provideIssueViewModel(applicationComponentProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static PurpleKioskModuleProvideIssueViewModelFactory create(
      PurpleKioskModule module, Provider<FontLoader> applicationComponentProvider) {
    return new PurpleKioskModuleProvideIssueViewModelFactory(module, applicationComponentProvider);
  }
}
