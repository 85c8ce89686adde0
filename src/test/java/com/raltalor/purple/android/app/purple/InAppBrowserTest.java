/*
 * Drives InAppBrowserActivity under Robolectric against the backend stub that BackendTestBase
 * starts on port 8080, which PAGE points at. open() waits for the kiosk context to get its
 * purchases manager, builds the activity for PAGE and returns the WebView it finds as the first
 * child of the browser container. answer() polls the shadow WebView until the last evaluated
 * JavaScript changes, so replies that the bridges send back later can be checked. Each test calls
 * open() first, because open() sets the activity field that the rest of the test reads.
 */
package com.raltalor.purple.android.app.purple;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.raltalor.purple.android.commons.view.webview.AndroidContentManager;
import com.raltalor.purple.android.commons.view.webview.AppJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.MetadataBridge;
import com.raltalor.purple.android.commons.view.webview.PrintBridge;
import com.raltalor.purple.android.commons.view.webview.PurpleJavascriptBridge;
import com.raltalor.purple.android.commons.view.webview.StateBridge;
import com.raltalor.purple.android.commons.view.webview.StoreJavascriptBridge;
import com.raltalor.purple.android.commons.view.webview.StorefrontJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser the router opens for a web URL, and the bridges its page calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InAppBrowserTest.PlatformWebView.class)
public class InAppBrowserTest extends BackendTestBase {

    /** The platform WebView answers restoreState(null) with null (a fresh start); Robolectric's throws. */
    @Implements(WebView.class)
    public static class PlatformWebView extends ShadowWebView {
        @Implementation
        @Override
        protected WebBackForwardList restoreState(Bundle inState) {
            // A null bundle returns null here and never reaches the Robolectric shadow, so the
            // activity can start without saved state; a non-null bundle keeps the shadow's
            // behaviour.
            return inState == null ? null : super.restoreState(inState);
        }
    }

    /**
     * The backend stub serves this URL. open() asserts that the WebView reports exactly this
     * string, and the history test uses it as the first entry.
     */
    private static final String PAGE = "http://127.0.0.1:8080/page.html";

    /**
     * open() sets this field; the tests then read the toolbar, the fragments and the finishing
     * state from it.
     */
    private InAppBrowserActivity activity;

    private WebView open() throws InterruptedException {
        // The app opens its browser once started: its kiosk is set up.
        com.raltalor.purple.android.kiosk.KioskContext kiosk = ((PurpleApplication) RuntimeEnvironment.getApplication()).getAppComponent().getKioskContext();
        // Each round sleeps 20 ms of real time and advances the looper by 20 ms, for up to 100
        // rounds (about 2 s). If the manager never appears, the loop simply ends and the activity
        // is built anyway.
        for (int i = 0; i < 100 && kiosk.getKioskPurchasesManager() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // setup() runs create, start and resume. The idle that follows lets posted work, such as
        // the first load, run before the URL is read.
        activity = Robolectric.buildActivity(InAppBrowserActivity.class, InAppBrowserActivity.createIntent(
                RuntimeEnvironment.getApplication(), PAGE, null, true, true, true, false)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The WebView is found by its position as child 0 of the browser container, not by an id
        // of its own.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(AppResources.id.container_inapp_browser)).getChildAt(0);
        assertEquals(PAGE, webView.getUrl());
        return webView;
    }

    private static String answer(WebView webView, String before) throws InterruptedException {
        // The comparison uses reference inequality, so any newly evaluated string object ends the
        // wait. With before set to null, the loop waits for the first evaluation. After 100 rounds
        // it returns whatever string is current and leaves the failure to the caller's assertion.
        for (int i = 0; i < 100 && before == shadowOf(webView).getLastEvaluatedJavascript(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void goesBackAndForwardAndStepsBackAfterAFailedLoad() throws Exception {
        WebView webView = open();
        String next = "http://127.0.0.1:8080/next.html";
        // Two entries are pushed so that back has somewhere to go. Back lands on PAGE and forward
        // returns to next, which the two assertions check.
        shadowOf(webView).pushEntryToHistory(PAGE);
        shadowOf(webView).pushEntryToHistory(next);
        Toolbar controls = activity.findViewById(AppResources.id.toolbar_inapp_browser_bottom);
        controls.getMenu().performIdentifierAction(AppResources.id.action_back, 0);
        assertEquals(PAGE, webView.getUrl());
        controls.getMenu().performIdentifierAction(AppResources.id.action_forward, 0);
        assertEquals(next, webView.getUrl());

        // A dynamic proxy implements WebResourceRequest. getUrl returns next, and every other call
        // answers true, so boolean queries such as isForMainFrame report true.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(next) : true);
        // This feeds a 404 for next to the client. The test then expects a blank page and a
        // LoadFailedDialogFragment that holds the failed URL.
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request, new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("about:blank", webView.getUrl());
        // about:blank is pushed so the history holds PAGE, next and blank. The positive button is
        // then expected to land on PAGE, two entries back.
        shadowOf(webView).pushEntryToHistory("about:blank");
        InAppBrowserFragment browser = (InAppBrowserFragment) activity.getSupportFragmentManager().findFragmentById(AppResources.id.container_web_fragment);
        LoadFailedDialogFragment failed = (LoadFailedDialogFragment) browser.getChildFragmentManager().findFragmentByTag(LoadFailedDialogFragment.TAG);
        assertEquals(next, failed.getFailedUrl());
        ((AlertDialog) failed.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE, webView.getUrl());
    }

    @Test
    public void bridgesAnswerThePage() throws Exception {
        WebView webView = open();
        ShadowWebView page = shadowOf(webView);
        // Each bridge is fetched by the name it is registered under on the shadow and cast to its
        // type. The metadata, display-mode and state bridges answer synchronously.
        assertEquals("android", ((MetadataBridge) page.getJavascriptInterface("_metadata")).getMetadata("platform"));
        assertEquals("MODAL", ((AndroidContentManager) page.getJavascriptInterface("_appBrowser")).getDisplayMode());
        StateBridge state = (StateBridge) page.getJavascriptInterface("_state");
        state.setState("page", "{}");
        assertEquals("{}", state.getState("page"));

        ((StorefrontJavaScriptInterface) page.getJavascriptInterface("_storefront")).getPublications("p");
        // The asynchronous bridges reply by evaluating a callback script that carries the id
        // passed in ("p" here, "c" below). answer() waits for that script to appear.
        assertTrue(answer(webView, null).startsWith("window.purple.storefront._onPublicationsLoaded(\"p\", [{"));
        // Keeping the previous script object lets answer() tell the next reply apart from the one
        // already seen.
        String before = page.getLastEvaluatedJavascript();
        ((StoreJavascriptBridge) page.getJavascriptInterface("_store")).getSubscriptionCodes("c");
        // With the default backend data the test expects an empty array of subscription codes.
        assertEquals("window.purple.store._onSubscriptionCodesLoaded(\"c\", []);", answer(webView, before));
        before = page.getLastEvaluatedJavascript();
        ((AppJavaScriptInterface) page.getJavascriptInterface("_app")).hasConnectionStateListeners(true);
        assertTrue(answer(webView, before).startsWith("window.purple.app._notifyConnectionStateChanged("));

        ((PrintBridge) page.getJavascriptInterface("_print")).printWebView();
        // Printing only has to run without throwing; the idle flushes any work it has posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((PurpleJavascriptBridge) page.getJavascriptInterface("_purple")).generateCallbackId());
        ((PurpleJavascriptBridge) page.getJavascriptInterface("_purple")).closeView();
        shadowOf(Looper.getMainLooper()).idle();
        // closeView on the _purple bridge is expected to finish the activity once the looper has
        // run.
        assertTrue(activity.isFinishing());
    }
}
