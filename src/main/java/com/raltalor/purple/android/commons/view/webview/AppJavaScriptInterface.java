/*
 * Bridges the page's JavaScript to native connectivity and lifecycle state. The page calls the
 * annotated methods to opt in or out, and the class then pushes JSON events back by evaluating
 * calls on window.purple.app. Connectivity events come from the ConnectivityService given through
 * setConnectivityMonitor. Lifecycle events come from the BehaviorProcessor that the owning view
 * feeds with onNext. Two flags gate every push, so nothing is sent until the page has asked for
 * it.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.ext.ContextExtKt;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.utils.WebViewUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.processors.BehaviorProcessor;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is part of the interface we expose to the WebView in order to provide specific functionality.
 */
public class AppJavaScriptInterface implements ConnectivityListener {

    private static final Logger logger = LoggerFactory.getLogger(AppJavaScriptInterface.class);

    /**
     * Holds the latest lifecycle event, and a new subscriber receives it at once, so the page sees
     * the current state as soon as it subscribes.
     */
    private final BehaviorProcessor<LifecycleEvent> lifecycleEvents = BehaviorProcessor.create();

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final WebView webView;

    private ConnectivityService connectivityMonitor;

    private boolean connectionListening;

    private boolean lifecycleListening;

    public AppJavaScriptInterface(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
        // Only Wi-Fi and mobile map to an online event; any other NetworkType sends nothing here.
        if (networkType == NetworkType.TYPE_WIFI) {
            notifyConnectivityState("ONLINE", "TYPE_WLAN");
        } else if (networkType == NetworkType.TYPE_MOBILE) {
            notifyConnectivityState("ONLINE", "TYPE_3G");
        }
    }

    @Override
    public void onDisconnected() {
        notifyConnectivityState("OFFLINE", null);
    }

    @JavascriptInterface
    public void hasConnectionStateListeners(boolean listen) {
        logger.debug("AppJavaScriptInterface.hasConnectionStateListeners: {} -> {}", connectionListening, listen);
        // Without a monitor the whole call is ignored and the flag stays unchanged, so a later
        // call with true still registers.
        if (connectivityMonitor != null) {
            final boolean wasListening = connectionListening;
            connectionListening = listen;
            // Registers or unregisters only when the flag changes, so repeated true calls never
            // add this listener twice.
            if (!wasListening && listen) {
                connectivityMonitor.addListener(this);
            } else if (wasListening && !listen) {
                connectivityMonitor.removeListener(this);
            }
            // Every call with true pushes the current state, even when already listening, so the
            // page can ask for a fresh value.
            if (listen) {
                notifyCurrentConnectivity();
            }
        }
    }

    @JavascriptInterface
    public void hasLifecycleListeners(boolean listen) {
        logger.debug("AppJavaScriptInterface.hasLifecycleListeners: {} -> {}", lifecycleListening, listen);
        final boolean wasListening = lifecycleListening;
        lifecycleListening = listen;
        // Subscribing replays the last stored event through notifyLifecycleEvent; clear disposes
        // the subscription but leaves the container usable for the next opt-in.
        if (!wasListening && listen) {
            disposables.add(lifecycleEvents.subscribe(this::notifyLifecycleEvent, e -> {
                logger.warn("Could not handle lifecycle event: {}", e.getMessage(), e);
            }));
        } else if (wasListening && !listen) {
            disposables.clear();
        }
        if (wasListening && listen) {
            notifyCurrentLifecycle();
        }
    }

    @JavascriptInterface
    public void openExternally(String url) {
        logger.debug("openExternally[url={}]", url);
        // Resolves the Activity from the WebView's context and hands the URL to ActivityUtils to
        // open outside this view.
        ActivityUtils.openUrl(ContextExtKt.getActivity(webView.getContext()), url);
    }

    public void setConnectivityMonitor(ConnectivityService connectivityMonitor) {
        this.connectivityMonitor = connectivityMonitor;
    }

    /**
     * Detaches from the monitor and drops the lifecycle subscription; the listening flags keep
     * their values.
     */
    public void release() {
        if (connectivityMonitor != null) {
            connectivityMonitor.removeListener(this);
        }
        disposables.clear();
    }

    public BehaviorProcessor<LifecycleEvent> getLifecycleEvents() {
        return lifecycleEvents;
    }

    /**
     * Reads the monitor's current state instead of waiting for a change; Wi-Fi is checked first,
     * so it takes precedence if both report true.
     */
    private void notifyCurrentConnectivity() {
        if (connectivityMonitor != null) {
            if (connectivityMonitor.isWifi()) {
                notifyConnectivityState("ONLINE", "TYPE_WLAN");
            } else if (connectivityMonitor.isMobile()) {
                notifyConnectivityState("ONLINE", "TYPE_3G");
            } else {
                notifyConnectivityState("OFFLINE", null);
            }
        }
    }

    private void notifyCurrentLifecycle() {
        final LifecycleEvent lifecycleEvent = lifecycleEvents.getValue();
        if (lifecycleEvent != null) {
            notifyLifecycleEvent(lifecycleEvent);
        }
    }

    private void notifyConnectivityState(String state, String type) {
        logger.debug("notifyConnectivityState[state={}, type={}]", state, type);
        if (connectionListening) {
            try {
                final JSONObject eventObject = new JSONObject();
                eventObject.put("state", state);
                // org.json removes a key whose value is null, so an offline event serializes as
                // {"state":"OFFLINE"}.
                eventObject.put("type", type);
                // Posted to the view's UI thread, where WebView calls must run; the script reads
                // like
                // window.purple.app._notifyConnectionStateChanged({"state":"ONLINE","type":"TYPE_WLAN"}).
                webView.post(() -> WebViewUtils.evaluateJavascript(webView, String.format("window.purple.app._notifyConnectionStateChanged(%s);", eventObject)));
            } catch (JSONException e) {
                logger.warn("Error sending connectivity state:{} type:{}", state, type, e);
            }
        }
    }

    private void notifyLifecycleEvent(LifecycleEvent lifecycleEvent) {
        logger.debug("notifyLifecycleEvent[lifecycleEvent={}]", lifecycleEvent);
        if (lifecycleListening) {
            try {
                final JSONObject eventObject = new JSONObject();
                // Only the event's type reaches the page.
                eventObject.put("type", lifecycleEvent.getType());

                webView.post(
                        () -> WebViewUtils.evaluateJavascript(webView, String.format("window.purple.app._notifyLifecycleEvent(%s);", eventObject)));
            } catch (JSONException e) {
                logger.warn("Error sending lifecycle event: {}", lifecycleEvent, e);
            }
        }
    }

}
