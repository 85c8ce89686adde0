/*
 * Yields the system connectivity service by fetching a Context from its provider on each get() and
 * passing it to AndroidModule.provideConnectivityManager. If getSystemService returns null, the
 * null check throws NullPointerException with the given message instead of handing null to the
 * caller.
 */
package com.raltalor.purple.android.commons;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
  private final Provider<Context> contextProvider;

  public ConnectivityManagerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ConnectivityManager get() {
    return getConnectivityManager();
  }

  /**
   * Each call repeats both the provider lookup and the system service lookup, because no result is
   * stored.
   */
  public ConnectivityManager getConnectivityManager() {
    return Preconditions.checkNotNull(
        AndroidModule.provideConnectivityManager(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConnectivityManagerFactory create(Provider<Context> contextProvider) {
    return new ConnectivityManagerFactory(contextProvider);
  }
}
