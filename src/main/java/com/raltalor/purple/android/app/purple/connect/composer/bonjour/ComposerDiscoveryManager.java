/*
 * Turns JmDNS events for one service type into a Flowable of ADD, UPDATE and REMOVE. Each
 * subscription takes a Wi-Fi multicast lock, starts its own JmDNS bound to the Wi-Fi IPv4 address,
 * and keeps its own map of resolved hosts by service name. Cancelling removes the listener, closes
 * JmDNS and releases the lock on an io thread. Events the subscriber has not taken yet are
 * buffered.
 */
package com.raltalor.purple.android.app.purple.connect.composer.bonjour;

import android.content.Context;
import android.net.wifi.WifiManager;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * Finds composer hosts announced over Bonjour (mDNS) on the Wi-Fi network. Discovery runs while the
 * events are subscribed.
 */
public final class ComposerDiscoveryManager {

    /**
     * Full mDNS type with protocol and domain, in the form JmDNS expects.
     */
    public static final String SERVICE_TYPE = "_purplecomposer._tcp.local.";

    private final WifiManager wifiManager;

    public ComposerDiscoveryManager(Context context) {
        // Taken from the application context, so the manager holds no activity.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public Flowable<DiscoveryEvent> getDiscoveryEvents() {
        return Flowable.create(emitter -> {
            // Android filters out incoming multicast packets unless a multicast lock is held, and
            // mDNS answers arrive as multicast.
            final WifiManager.MulticastLock lock = wifiManager.createMulticastLock("ComposerDiscovery");
            // Not reference counted, so the single release below frees it regardless of how many
            // acquires happened.
            lock.setReferenceCounted(false);
            lock.acquire();
            final JmDNS jmdns;
            try {
                // On failure the lock is released before rethrowing; Flowable.create turns the
                // thrown exception into onError.
                jmdns = JmDNS.create(wifiAddress());
            } catch (Exception e) {
                lock.release();
                throw e;
            }
            // Concurrent because JmDNS calls the listener from its own threads while the cancel
            // path runs elsewhere.
            final Map<String, ResolvedServiceInfo> known = new ConcurrentHashMap<>();
            final ServiceListener listener = new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    // An added event carries no address yet; the request is sent without waiting,
                    // and its answer arrives through serviceResolved.
                    event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1);
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                    // Only hosts that were resolved give REMOVE; a service removed before it
                    // resolved emits nothing.
                    ResolvedServiceInfo info = known.remove(event.getName());
                    if (info != null) {
                        emitter.onNext(new DiscoveryEvent(DiscoveryEvent.Type.REMOVE, info));
                    }
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    String[] addresses = event.getInfo().getHostAddresses();
                    // A resolution without addresses is neither recorded nor reported.
                    if (addresses.length == 0) {
                        return;
                    }
                    // Only the first address JmDNS lists is kept.
                    ResolvedServiceInfo info = new ResolvedServiceInfo(event.getName(), addresses[0], event.getInfo().getPort());
                    ResolvedServiceInfo old = known.put(event.getName(), info);
                    // Same name, host and port as the stored entry means a re-resolution, reported
                    // as UPDATE; for a new name old is null and equals is false.
                    if (info.equals(old)) {
                        emitter.onNext(new DiscoveryEvent(DiscoveryEvent.Type.UPDATE, info));
                        return;
                    }
                    // A host that moved is dropped under its old address first.
                    if (old != null) {
                        emitter.onNext(new DiscoveryEvent(DiscoveryEvent.Type.REMOVE, old));
                    }
                    emitter.onNext(new DiscoveryEvent(DiscoveryEvent.Type.ADD, info));
                }
            };
            // Browsing starts here, after the lock and JmDNS are ready.
            jmdns.addServiceListener(SERVICE_TYPE, listener);
            // Closing sends goodbye packets and blocks, so it runs off the disposing thread.
            emitter.setCancellable(() -> Completable.fromAction(() -> {
                jmdns.removeServiceListener(SERVICE_TYPE, listener);
                jmdns.close();
                // Released after close, so multicast stays allowed while the goodbye packets go
                // out.
                lock.release();
            }).subscribeOn(Schedulers.io()).onErrorComplete().subscribe());
        }, BackpressureStrategy.BUFFER);
    }

    /** The Wi-Fi interface's IPv4 address; WifiInfo keeps it as an int in little-endian byte order. */
    private InetAddress wifiAddress() throws java.net.UnknownHostException {
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
    }

    /**
     * One change to the set of known hosts, carrying the entry it concerns; for REMOVE that is the
     * entry as it was stored.
     */
    public static final class DiscoveryEvent {

        public enum Type {
            ADD,
            UPDATE,
            REMOVE
        }

        private final Type type;

        private final ResolvedServiceInfo serviceInfo;

        public DiscoveryEvent(Type type, ResolvedServiceInfo serviceInfo) {
            this.type = type;
            this.serviceInfo = serviceInfo;
        }

        public Type getType() {
            return type;
        }

        public ResolvedServiceInfo getServiceInfo() {
            return serviceInfo;
        }
    }
}
