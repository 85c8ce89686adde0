/*
 * A WebView that carries the app's native bridges. Each constructor builds eight bridge objects
 * plus wrapping WebViewClient and WebChromeClient instances, and setupWebView registers them under
 * fixed JavaScript names and enables scripting. setKioskContext then hands the kiosk managers to
 * the bridges that need them, and the lifecycle methods push events into the app bridge's
 * processor for the page. When the view leaves its window the same eight names are removed and the
 * bridges release their listeners. Clients set from outside become delegates of the internal
 * wrappers instead of replacing them.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.commons.AppResources;
import com.raltalor.purple.android.commons.utils.WebViewUtils;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurpleWebView extends WebView implements WebViewCloseListener {

    private static final Logger logger = LoggerFactory.getLogger(PurpleWebView.class);

    private final MetadataBridge metadataInterface;

    private final PurpleJavascriptBridge purpleInterface;

    private final StorefrontJavaScriptInterface storefrontInterface;

    private final StoreJavascriptBridge storeInterface;

    private final AppJavaScriptInterface appInterface;

    private final StateBridge stateInterface;

    private final AndroidContentManager appBrowserInterface;

    private final PrintBridge printInterface;

    private final JavascriptResourceLoader purpleJsLoader;

    private final PurpleWebViewClient webViewClient;

    private final PurpleWebChromeClient chromeClient;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * A copy-on-write set, so listeners may be added or removed while onClose runs, and adding one
     * twice keeps a single entry.
     */
    private final Set<WebViewCloseListener> listeners = new CopyOnWriteArraySet<>();

    private ActionUrlManager actionUrlManager;

    /**
     * All three constructors build the same bridges but register none of them, so setupWebView
     * must run before the page can reach them.
     */
    public PurpleWebView(Context context) {
        super(context);
        this.metadataInterface = new MetadataBridge();
        this.purpleInterface = new PurpleJavascriptBridge(this);
        this.storefrontInterface = new StorefrontJavaScriptInterface(this);
        this.storeInterface = new StoreJavascriptBridge(this);
        this.appInterface = new AppJavaScriptInterface(this);
        this.stateInterface = new StateBridge(getContext());
        this.appBrowserInterface = new AndroidContentManager();
        this.printInterface = new PrintBridge(this);
        this.purpleJsLoader = new JavascriptResourceLoader(getContext());
        this.webViewClient = new PurpleWebViewClient(this, purpleJsLoader);
        this.chromeClient = new PurpleWebChromeClient(this);
    }

    public PurpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.metadataInterface = new MetadataBridge();
        this.purpleInterface = new PurpleJavascriptBridge(this);
        this.storefrontInterface = new StorefrontJavaScriptInterface(this);
        this.storeInterface = new StoreJavascriptBridge(this);
        this.appInterface = new AppJavaScriptInterface(this);
        this.stateInterface = new StateBridge(getContext());
        this.appBrowserInterface = new AndroidContentManager();
        this.printInterface = new PrintBridge(this);
        this.purpleJsLoader = new JavascriptResourceLoader(getContext());
        this.webViewClient = new PurpleWebViewClient(this, purpleJsLoader);
        this.chromeClient = new PurpleWebChromeClient(this);
    }

    public PurpleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.metadataInterface = new MetadataBridge();
        this.purpleInterface = new PurpleJavascriptBridge(this);
        this.storefrontInterface = new StorefrontJavaScriptInterface(this);
        this.storeInterface = new StoreJavascriptBridge(this);
        this.appInterface = new AppJavaScriptInterface(this);
        this.stateInterface = new StateBridge(getContext());
        this.appBrowserInterface = new AndroidContentManager();
        this.printInterface = new PrintBridge(this);
        this.purpleJsLoader = new JavascriptResourceLoader(getContext());
        this.webViewClient = new PurpleWebViewClient(this, purpleJsLoader);
        this.chromeClient = new PurpleWebChromeClient(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Disposes pending script injections so their results are not evaluated on a detached
        // view.
        disposables.clear();
        // Removes the names registered in setupWebView, so the page can no longer reach the
        // bridges after detach.
        removeJavascriptInterface("_purple");
        removeJavascriptInterface("_metadata");
        removeJavascriptInterface("_storefront");
        removeJavascriptInterface("_store");
        removeJavascriptInterface("_app");
        removeJavascriptInterface("_state");
        removeJavascriptInterface("_appBrowser");
        removeJavascriptInterface("_print");

        // Drops the listeners that the bridges hold on kiosk and connectivity services, which
        // would otherwise keep referencing this view.
        storefrontInterface.unregisterListeners();
        appInterface.release();
        super.onDetachedFromWindow();
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Does not call super, so the internal client stays installed and the given client only
        // receives delegated calls.
        webViewClient.setDelegate(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        chromeClient.setDelegate(client);
    }

    @Override
    public void onClose() {
        // Iterates a snapshot so a listener that removes itself inside onClose does not affect the
        // loop.
        final Set<WebViewCloseListener> listenersCopy = new HashSet<>(listeners);
        for (final WebViewCloseListener listener : listenersCopy) {
            listener.onClose();
        }
    }

    /**
     * onResume resumes WebView processing; the event then stays stored in the processor, so a page
     * that subscribes later still sees Resume as the latest state.
     */
    public void resume() {
        onResume();
        appInterface.getLifecycleEvents().onNext(LifecycleEvent.Resume.INSTANCE);
    }

    public void start() {
        // Start and Stop only emit lifecycle events and leave WebView processing as it is.
        appInterface.getLifecycleEvents().onNext(LifecycleEvent.Start.INSTANCE);
    }

    public void stop() {
        appInterface.getLifecycleEvents().onNext(LifecycleEvent.Stop.INSTANCE);
    }

    public void pause() {
        onPause();
        appInterface.getLifecycleEvents().onNext(LifecycleEvent.Pause.INSTANCE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        // Calls super because the overrides in this class only set delegates on the wrappers.
        super.setWebViewClient(webViewClient);
        super.setWebChromeClient(chromeClient);
        // register interface
        addJavascriptInterface(metadataInterface, "_metadata");
        // Each name registered here must match one removed in onDetachedFromWindow, or that bridge
        // stays reachable after detach.
        addJavascriptInterface(purpleInterface, "_purple");
        addJavascriptInterface(storefrontInterface, "_storefront");
        addJavascriptInterface(storeInterface, "_store");
        addJavascriptInterface(appInterface, "_app");
        addJavascriptInterface(stateInterface, "_state");
        addJavascriptInterface(appBrowserInterface, "_appBrowser");
        addJavascriptInterface(printInterface, "_print");
        // configure WebView
        final WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        // With multiple-window support on, window.open reaches the chrome client's onCreateWindow
        // instead of loading in this view.
        settings.setSupportMultipleWindows(true);
    }

    public void evaluateJavascript(String script) {
        // Goes through WebViewUtils, which the app bridge also calls directly.
        WebViewUtils.evaluateJavascript(this, script);
    }

    /**
     * Must run before the page calls the storefront bridge, which uses the managers set here
     * without null checks; the one purchases manager serves as both access manager and billing
     * manager.
     */
    public void setKioskContext(KioskContext kioskContext) {
        storefrontInterface.setKioskManager(kioskContext.getKioskManager());
        KioskPurchasesManager accessManager = kioskContext.getKioskPurchasesManager();
        storefrontInterface.setAccessManager(accessManager);
        storeInterface.setBillingManager(accessManager);
        storefrontInterface.setDownloadManager(kioskContext.getKioskSettings());
        metadataInterface.setFallbackProvider(kioskContext.getMetadataManager());
        appInterface.setConnectivityMonitor(kioskContext.getConnectivityService());
        setActionUrlManager(kioskContext.getActionUrlManager());
    }

    public ActionUrlManager getActionUrlManager() {
        return actionUrlManager;
    }

    public void setActionUrlManager(ActionUrlManager actionUrlManager) {
        this.actionUrlManager = actionUrlManager;
    }

    protected void injectPurpleScript(WebView view, String url) {
        // Reads the bundled script on an I/O thread and evaluates it on the main thread; the
        // subscription is kept so detach can dispose it.
        disposables.add(purpleJsLoader.loadScript(AppResources.raw.purple_app_js_interface)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::evaluateJavascript, t -> logger.warn("Cannot inject purple javascript", t)));

    }

    public void addListener(WebViewCloseListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WebViewCloseListener listener) {
        listeners.remove(listener);
    }

    public void setDisplayMode(DisplayMode displayMode, boolean titleBar, boolean controls, boolean statusBar) {
        // Forwards the display settings to the _appBrowser bridge.
        appBrowserInterface.setDisplayMode(displayMode);
        appBrowserInterface.setTitleBar(titleBar);
        appBrowserInterface.setControls(controls);
        appBrowserInterface.setStatusBar(statusBar);
    }
}
