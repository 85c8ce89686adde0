/*
 * Sets the ViewModel factory on a ViewModelFactoryHost for Dagger member injection; the static
 * injectViewModelFactory writes the given factory into the host's settingsViewModelFactory field.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModelProvider;

import javax.inject.Provider;

public final class ViewModelFactoryHost_MembersInjector {
  private final Provider<ViewModelProvider.Factory> factoryProvider;

  public ViewModelFactoryHost_MembersInjector(Provider<ViewModelProvider.Factory> factoryProvider) {
    this.factoryProvider = factoryProvider;
  }

  public static void injectViewModelFactory(
      ViewModelFactoryHost instance, ViewModelProvider.Factory viewModelFactory) {
    instance.settingsViewModelFactory = viewModelFactory;
  }
}
