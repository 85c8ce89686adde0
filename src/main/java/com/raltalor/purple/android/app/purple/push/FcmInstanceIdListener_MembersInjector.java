/*
 * Sets the push manager on an FcmInstanceIdListener for Dagger member injection; the static
 * injectPushManager writes the given FirebasePushManager straight into the listener's field.
 */
package com.raltalor.purple.android.app.purple.push;

import javax.inject.Provider;

public final class FcmInstanceIdListener_MembersInjector {
  private final Provider<FirebasePushManager> pushManagerProvider;

  public FcmInstanceIdListener_MembersInjector(Provider<FirebasePushManager> pushManagerProvider) {
    this.pushManagerProvider = pushManagerProvider;
  }

  public static void injectPushManager(
      FcmInstanceIdListener instance, FirebasePushManager pushManager) {
    instance.pushManager = pushManager;
  }
}
