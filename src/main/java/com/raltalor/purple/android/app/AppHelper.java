package com.raltalor.purple.android.app;

/**
 * Device identity of this installation.
 */
public interface AppHelper {

    /**
     * Offers the device properties to the metadata manager.
     */
    io.reactivex.Completable registerDevice();

    String getDeviceId();
}
