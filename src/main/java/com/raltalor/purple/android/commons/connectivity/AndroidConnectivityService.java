/*
 * Answers connectivity queries from the active network and forwards connectivity broadcasts to
 * registered listeners. The receiver is registered when the listener set goes from empty to one
 * and unregistered when it empties again. Each query and notification goes through
 * getConnectedNetwork, which treats an active but unconnected network as none.
 */
package com.raltalor.purple.android.commons.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * ConnectivityService on the platform ConnectivityManager. The connectivity broadcast is received
 * only while at least one listener is registered.
 */
public class AndroidConnectivityService implements ConnectivityService {

    private final Context context;

    private final ConnectivityManager connectivityManager;

    /**
     * Copy-on-write lets a listener add or remove listeners while notifyListeners is iterating,
     * without a ConcurrentModificationException.
     */
    private final Set<ConnectivityListener> listeners = new CopyOnWriteArraySet<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyListeners();
        }
    };

    public AndroidConnectivityService(Context context, ConnectivityManager connectivityManager) {
        // Registering on the application context keeps the receiver from being tied to the
        // lifetime of whichever activity or service was passed in.
        this.context = context.getApplicationContext();
        this.connectivityManager = connectivityManager;
    }

    @Override
    public boolean isConnected() {
        return getConnectedNetwork() != null;
    }

    @Override
    public boolean isWifi() {
        final NetworkInfo info = getConnectedNetwork();
        return info != null && NetworkType.fromValue(info.getType()) == NetworkType.TYPE_WIFI;
    }

    @Override
    public boolean isMobile() {
        final NetworkInfo info = getConnectedNetwork();
        return info != null && NetworkType.fromValue(info.getType()) == NetworkType.TYPE_MOBILE;
    }

    @Override
    public synchronized void addListener(ConnectivityListener listener) {
        // A duplicate add returns false and leaves the size unchanged, so only the first listener
        // registers the receiver. Being synchronized keeps two concurrent first adds from both
        // registering.
        if (listeners.add(listener) && listeners.size() == 1) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public synchronized void removeListener(ConnectivityListener listener) {
        // Removing an unknown listener returns false and skips unregistering, which would throw
        // for a receiver that was never registered.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }

    private NetworkInfo getConnectedNetwork() {
        final NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    private void notifyListeners() {
        final NetworkInfo info = getConnectedNetwork();
        for (ConnectivityListener listener : listeners) {
            if (info != null) {
                listener.onConnectivityChanged(NetworkType.fromValue(info.getType()));
            } else {
                listener.onDisconnected();
            }
        }
    }
}
