package com.raltalor.purple.android.commons.connectivity;

/**
 * Told on the main thread when the network connection changes.
 */
public interface ConnectivityListener {

    void onConnectivityChanged(NetworkType networkType);

    void onDisconnected();
}
