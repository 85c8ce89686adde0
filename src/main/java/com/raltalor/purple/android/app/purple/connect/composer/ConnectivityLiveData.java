/*
 * Publishes the device's current connection kind as Wifi, Mobile or Offline to lifecycle-aware
 * observers. The listener is registered with the connectivity service only while the LiveData has
 * active observers. Every change or disconnect re-reads the service rather than using the
 * callback's argument.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LiveData;

import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;

public final class ConnectivityLiveData extends LiveData<ConnectivityLiveData.ConnectivityState> {

    public enum ConnectivityState {
        Wifi,
        Mobile,
        Offline
    }

    private final ConnectivityService connectivityService;
    private final ConnectivityListener connectivityListener = new ConnectivityListener() {

        @Override
        public void onConnectivityChanged(NetworkType networkType) {
            ConnectivityLiveData.this.updateState();
        }

        @Override
        public void onDisconnected() {
            ConnectivityLiveData.this.updateState();
        }
    };

    public ConnectivityLiveData(ConnectivityService connectivityService) {
        this.connectivityService = connectivityService;
    }

    @Override
    protected void onActive() {
        this.connectivityService.addListener(this.connectivityListener);
        // Pushes the current state at once, because changes that happened while inactive were not
        // heard.
        updateState();
    }

    @Override
    protected void onInactive() {
        this.connectivityService.removeListener(this.connectivityListener);
    }

    // Wifi takes precedence over a mobile connection.
    private final void updateState() {
        // setValue must run on the main thread, so the service's callbacks must arrive there. With
        // isWifi false and isMobile true the value is Mobile; with both false it is Offline.
        setValue(this.connectivityService.isWifi() ? ConnectivityState.Wifi : this.connectivityService.isMobile() ? ConnectivityState.Mobile : ConnectivityState.Offline);
    }
}
