/*
 * Supplies the KioskDatabase by passing the Application from the injected provider to
 * KioskModule.provideDatabase when get runs.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * {@link KioskDatabase} from {@link KioskModule#provideDatabase}.
 */
public final class KioskDatabaseFactory implements Factory<KioskDatabase> {
  private final Provider<Application> applicationProvider;

  public KioskDatabaseFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public KioskDatabase get() {
    // The provider is read only here, so the Application has to be available only when get is
    // called, not when the factory is created.
    return Preconditions.checkNotNull(KioskModule
            .provideDatabase(applicationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static KioskDatabaseFactory create(Provider<Application> applicationProvider) {
    return new KioskDatabaseFactory(applicationProvider);
  }
}
