/*
 * Static helpers that reach Android framework objects from an Application or Context. The
 * factories in this package call them and null-check each result.
 */
package com.raltalor.purple.android.commons;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public abstract class AndroidModule {
  /**
   * Returns the default preferences file for the context's package.
   */
  public static SharedPreferences provideSharedPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  public static Resources provideResources(Application application) {
    return application.getResources();
  }

  /**
   * getSystemService may return null. The cast passes null through, and ConnectivityManagerFactory
   * then rejects it.
   */
  public static ConnectivityManager provideConnectivityManager(Context context) {
    return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

  /**
   * The Application itself is the Context, returned unchanged.
   */
  public static Context provideContext(Application application) {
    return application;
  }
}
