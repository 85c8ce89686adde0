/*
 * Queries whether and how the device is connected, and registers listeners for changes.
 */
package com.raltalor.purple.android.commons.connectivity;

/**
 * Current network state and its changes.
 */
public interface ConnectivityService {

    boolean isConnected();

    boolean isWifi();

    boolean isMobile();

    void addListener(ConnectivityListener listener);

    void removeListener(ConnectivityListener listener);
}
