/*
 * Builds the connectivity service from two injected inputs. provide() fetches a
 * ConnectivityManager and a Context and passes them to KioskModule.provideConnectivity, which
 * wraps them in a new AndroidConnectivityService. Each call creates a new service, and a null
 * result is rejected with a NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.commons.connectivity.ConnectivityService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConnectivityFactory implements Factory {
  private final javax.inject.Provider<ConnectivityManager> connectivityManagerProvider;

  private final javax.inject.Provider<Context> contextProvider;

  public ConnectivityFactory(javax.inject.Provider<ConnectivityManager> connectivityManagerProvider,
      javax.inject.Provider<Context> contextProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public Object get() {
    return provide();
  }

  public ConnectivityService provide() {
    // Argument order matters here: the module takes the manager first and the context second,
    // which is the reverse of the service constructor it calls.
    return Preconditions.checkNotNull(KioskModule.provideConnectivity(connectivityManagerProvider.get(), contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ConnectivityFactory create(
      javax.inject.Provider<ConnectivityManager> connectivityManagerProvider,
      javax.inject.Provider<Context> contextProvider) {
    return new ConnectivityFactory(connectivityManagerProvider, contextProvider);
  }
}
