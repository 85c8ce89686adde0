/*
 * Drives AndroidConnectivityService through faked changes of the active network and records what a
 * registered listener receives. setNetwork replaces the shadow ConnectivityManager's active
 * network info, broadcasts CONNECTIVITY_ACTION and then runs the main looper, so the service's
 * reaction has happened before the next assertion. The recorded calls show the reported network
 * types, a disconnect and silence once the listener is removed.
 */
package com.raltalor.purple.android.commons.connectivity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidConnectivityServiceTest {

    @Test
    public void mapsNetworkChangesToListenerCalls() {
        final Context context = RuntimeEnvironment.getApplication();
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final AndroidConnectivityService service = new AndroidConnectivityService(context, manager);
        // Holds network type names, or "offline" for a disconnect, in arrival order; the test
        // compares them as one string at the end.
        final List<String> calls = new ArrayList<>();
        final ConnectivityListener listener = new ConnectivityListener() {
            @Override
            public void onConnectivityChanged(NetworkType networkType) {
                calls.add(networkType.name());
            }

            @Override
            public void onDisconnected() {
                calls.add("offline");
            }
        };
        service.addListener(listener);

        setNetwork(manager, ConnectivityManager.TYPE_WIFI, true);
        assertTrue(service.isWifi());
        assertFalse(service.isMobile());
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, true);
        // A VPN network is expected to be reported as OTHER.
        setNetwork(manager, ConnectivityManager.TYPE_VPN, true);
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, false);
        assertFalse(service.isConnected());

        service.removeListener(listener);
        // This change arrives after removeListener, so the expected list has no fifth entry.
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, true);

        // Trace: connected wifi gives TYPE_WIFI, mobile gives TYPE_MOBILE, VPN gives OTHER, and
        // disconnected wifi gives offline.
        assertEquals("[TYPE_WIFI, TYPE_MOBILE, OTHER, offline]", calls.toString());
    }

    private static void setNetwork(ConnectivityManager manager, int type, boolean connected) {
        // The arguments are the detailed state, the network type, subtype 0, available = true and
        // the coarse state, each state following connected.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so running its pending tasks here makes the
        // service handle this change before the caller checks anything.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
