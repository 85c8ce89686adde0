/*
 * Hosts one inner WebView inside a ViewGroup that sizes and scales it from the widget model, and
 * forwards touch, scroll and interception decisions to the controller. initWebView builds the web
 * view, configures it and installs the JavaScript interfaces. detachWebView tears all of this down
 * and clears chromeClient, which marks the web view for rebuilding on the next loadUrl or resume.
 * While a page loads, StorytellingViewClient adds an interceptor script to HTML responses and
 * serves a bundled script for purpleInterface requests. After a load it notifies listeners and
 * asks the page for its scroll size, which DimensionBridge uses to set scrollability and
 * fit-to-size zoom. pause saves state and blanks the page; resume restores it.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.raltalor.purple.storytellingengine.android.R;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawableHolder;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.WidgetListener;
import com.raltalor.purple.storytellingengine.android.widget.action.ActionUrlEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link android.webkit.WebView} container with extra functionality (e.g. provides JavaScript interfaces to access
 * native api)
 */
@SuppressWarnings("deprecation")
public class StorytellingWebView extends ViewGroup implements View.OnTouchListener, WidgetListener<WebViewWidget, WebViewController> {

    static final Logger LOG = LoggerFactory.getLogger(StorytellingWebView.class);

    private final WebViewController controller;

    /**
     * Shared script cache from the engine service "javascriptManager". It is handed to every
     * StorytellingViewClient that initWebView creates.
     */
    private final ScriptLoader javascriptManager;

    private final DimensionBridge bridge;

    /**
     * Replaced by each initWebView call, so callers of getWebView must not keep the instance
     * across loadUrl("about:blank"), a detach or a rebuild in resume.
     */
    private NonBlankWebView webView;

    /**
     * Cleared by detachWebView. A null value signals loadUrl and resume to build a new web view
     * before using it.
     */
    private ChromeClient chromeClient;

    /**
     * Written by the view client: true after a page other than about:blank finishes, false after a
     * main-frame error or a detach. It gates onTouchEvent and updateDimension.
     */
    boolean touchEnabled;

    /**
     * Notified in onPageFinished from a copy, so a listener may add or remove listeners while
     * being called.
     */
    final Set<PageFinishedListener> listeners;

    private String initialUrl;

    /**
     * True between pause and resume. onDetachedFromWindow destroys the web view only in this
     * state.
     */
    private boolean paused;

    /**
     * State saved by pause on API 19 and later, restored once by resume and then cleared. While it
     * is non-null, further pause calls do not save again.
     */
    private Bundle savedState;

    /**
     * When true, pause keeps the current page loaded instead of saving state and blanking it.
     * resume resets it, so it covers a single pause.
     */
    private boolean preventUnload;

    /**
     * Set by DimensionBridge.setDimension when the web view can scroll in any direction. While
     * true, disallowParentIntercept leaves parents free to intercept.
     */
    boolean scrollable;

    private Drawable foregroundDrawable;

    private ShadowDrawable shadowDrawable;

    public StorytellingWebView(final Context context, WebViewController controller) {
        super(context);
        this.controller = controller;
        // The cast requires the engine to register a ScriptLoader under this name; any other type
        // throws ClassCastException here.
        javascriptManager = (ScriptLoader) controller.getEngine().getService("javascriptManager");
        bridge = new DimensionBridge(this);
        // initWebView reads the model through controller, so controller must be assigned before
        // this call.
        initWebView();
        listeners = new HashSet<>();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // The widget counts as scrollable in a direction if either the page or the controller can
        // scroll that way.
        return webView.canScrollVertically(direction) || controller.canScrollVertically(direction);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return webView.canScrollHorizontally(direction) || controller.canScrollHorizontally(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return controller.onInterceptTouchEvent(this, ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow is painted before the foreground drawable. Its bounds follow the view size,
        // while the foreground's bounds follow the canvas size.
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, this.getWidth(), this.getHeight());
            shadowDrawable.draw(canvas);
        }
        super.onDraw(canvas);
        Drawable drawable = this.foregroundDrawable;
        if (drawable != null) {
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        controller.onSizeChanged(width, height, oldWidth, oldHeight);

        // A size change can change the page's scroll extent, so the page is asked to report its
        // dimensions again.
        updateDimension();
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE pauses audio; INVISIBLE leaves playback running.
        if (visibility==View.GONE) {
            pauseMedia();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // When not paused, the web view and its page are kept for a later reattach.
        if (paused) {
            // clean shutdown of the web view while paused
            detachWebView(webView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Four cases, matching onMeasure: MATCH_PARENT or model size, each either interactive
        // (real layout size) or non-interactive (fixed page size drawn scaled).
        final WebViewWidget webViewData = getModel();
        float scale = controller.getScale();
        int width = webViewData.getWidth();
        int height = webViewData.getHeight();

        if (webViewData.getLayoutMode() == LayoutMode.MATCH_PARENT) {
            int containerWidth = r - l;
            int containerHeight = b - t;
            if (webViewData.isInteractive()) {
                // interactive mode -> just use layout dimensions
                webView.layout(0, 0, containerWidth, containerHeight);
            } else {
                // only use the aspect ratio of the container
                int scaledWidth = webViewData.getReferenceSize().getWidth();
                // Keeps the container's aspect ratio at the reference width. For example, a
                // 540x960 container with reference width 1080 gives a 1080x1920 page scaled by
                // 540/1080 = 0.5. A zero-width container gives height 0.
                int scaledHeight = containerWidth == 0 ? 0 : containerHeight * scaledWidth / containerWidth;
                float webViewScale = (float) containerWidth / (float) scaledWidth;
                webView.layout(0, 0, scaledWidth, scaledHeight);
                // The top-left pivot makes the scale shrink or grow the page toward the origin, so
                // it stays aligned with the container's corner.
                webView.setPivotX(0);
                webView.setPivotY(0);
                webView.setScaleX(webViewScale);
                webView.setScaleY(webViewScale);
            }
        } else {
            // normal layout
            if (webViewData.isInteractive()) {

                // Interactive pages get a scaled layout size so the page reflows at that size; for
                // example, scale 1.5 on a 400x300 model gives 600x450. Non-interactive pages keep
                // the model size and are scaled as a picture.
                webView.layout(0, 0, (int) (scale *  (float) width), (int) (scale * (float) height));
            } else {
                webView.layout(0, 0, width, height);
                webView.setPivotX(0);
                webView.setPivotY(0);
                webView.setScaleX(scale);
                webView.setScaleY(scale);
            }
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The controller decides this container's size. The inner web view is then measured per
        // the same four cases as onLayout.
        int[] bounds = controller.measureWidget(this, widthMeasureSpec, heightMeasureSpec);
        int boundsWidth = bounds[0];
        int boundsHeight = bounds[1];
        setMeasuredDimension(boundsWidth, boundsHeight);
        final WebViewWidget webViewData = getModel();

        if (webViewData.getLayoutMode() == LayoutMode.MATCH_PARENT) {
            if (webViewData.isInteractive()) {
                webView.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                int rawWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int rawHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                // Height-to-width ratio of the offered size. For example, 540x960 gives about
                // 1.78, so a reference width of 1080 measures the web view at about 1080x1920,
                // truncated to int.
                float a = (float) rawHeight / (float) rawWidth;
                float createSpecsWidth = (float)webViewData.getReferenceSize().getWidth();
                int w = View.MeasureSpec.makeMeasureSpec((int) createSpecsWidth, View.MeasureSpec.EXACTLY);
                int h = View.MeasureSpec.makeMeasureSpec((int) (createSpecsWidth * a), View.MeasureSpec.EXACTLY);
                webView.measure(w, h);
            }
        } else {
            if (webViewData.isInteractive()) {
                int w = View.MeasureSpec.makeMeasureSpec(boundsWidth, View.MeasureSpec.EXACTLY);
                int h = View.MeasureSpec.makeMeasureSpec(boundsHeight, View.MeasureSpec.EXACTLY);
                webView.measure(w, h);
            }
            else {
                // Non-interactive fixed-size pages are measured at the unscaled model size; the
                // scale is applied in onLayout.
                int fixedScaledWidth = View.MeasureSpec.makeMeasureSpec(webViewData.getWidth(), View.MeasureSpec.EXACTLY);
                int fixedScaledHeight = View.MeasureSpec.makeMeasureSpec(webViewData.getHeight(), View.MeasureSpec.EXACTLY);
                webView.measure(fixedScaledWidth, fixedScaledHeight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The container handles touches only after a non-blank page has finished loading.
        return touchEnabled && super.onTouchEvent(event);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);

        // hide the shadow unless fully opaque to remove shadow of non visible HTML widget
        if (getBackground() instanceof ShadowDrawableHolder) {
            ShadowDrawable shadowDrawable = ((ShadowDrawableHolder) getBackground()).getShadowDrawable();
            if (shadowDrawable != null) {
                shadowDrawable.setVisible(alpha >= 1.0f, false);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Registered on the inner web view. Returning false lets the web view still process every
        // event.
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // allow intercepting of touch events by parents for next gesture
            requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    @Override
    public WebViewController getController() {
        return controller;
    }

    @Override
    public WebViewWidget getModel() {
        return (WebViewWidget) controller.getModel();
    }

    @Override
    public void setForegroundDrawable(Drawable foregroundDrawable) {
        this.foregroundDrawable = foregroundDrawable;
    }

    @Override
    public Drawable getForegroundDrawable() {
        return this.foregroundDrawable;
    }

    public void loadUrl(String url) {
        // A blank URL destroys and rebuilds the web view instead of navigating. This also clears
        // touchEnabled and the controller's content-loaded flag.
        if ("about:blank".equals(url)) {
            // reset to a fresh web view
            detachWebView(webView);
            initWebView();
        } else {
            // detachWebView() may mess with the view, make sure it's working
            if (chromeClient == null) {
                initWebView();
            }

            // let WebView handle URL loading
            webView.loadUrl(url);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    @TargetApi(21)
    private void initWebView() {
        // Each call adds a new child. The previous web view has already been removed by
        // detachWebView, or was never added, in every path that calls this.
        webView = new NonBlankWebView(getContext());
        webView.setOnTouchListener(this);
        if (getModel().isInteractive()) {
            // Interactive pages fill the container; other pages get a fixed child of the model
            // size.
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        else
        {
            addView(webView, new LayoutParams(getModel().getWidth(), getModel().getHeight()));
            webView.measure(getModel().getWidth(), getModel().getHeight());
        }

        // The chrome client is created per web view, and its non-null value marks the web view as
        // usable.
        chromeClient = new ChromeClient(this);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new StorytellingViewClient(this, javascriptManager));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(true);

        // set renderMode for viewport
        final WebViewWidget model = getModel();
        boolean interactive = model.isInteractive();
        // Scale-to-fit static pages load zoomed out to a wide viewport, interactive pages use the
        // wide viewport at normal zoom, and all others start at 100 percent.
        if (model.isScaleToFit() && !interactive) {
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
        } else if (interactive) {
            webSettings.setUseWideViewPort(true);
        } else {
            webView.setInitialScale(100);
        }
        // hide zoom controls
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // The bridge is reachable from pages as window._enginewebview. Extra interfaces come from
        // the engine config, each built per web view by its factory under its map key.
        // detachWebView removes these same names.
        webView.addJavascriptInterface(bridge, "_enginewebview");
        for (Map.Entry<String, JavascriptInterfaceFactory> entry : controller.getEngine().getConfig().getJavascriptInterfaces().entrySet()) {
            webView.addJavascriptInterface(entry.getValue().create(webView), entry.getKey());
        }

        // inject functionality to trigger print layer
        webView.addJavascriptInterface(new WebViewPrinter(webView, this), "_print");
        //noinspection deprecation
        webSettings.setAllowFileAccessFromFileURLs(true);
        //noinspection deprecation
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Mixed-content modes exist from API 21 onward.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        // A transparent page background lets this container's background and shadow show through.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Reverses initWebView: removes the same interface names, swaps in plain clients so callbacks
     * no longer reach this container, then destroys the web view.
     */
    private void detachWebView(final WebView webView) {
        webView.removeJavascriptInterface("_enginewebview");
        for (Map.Entry<String, JavascriptInterfaceFactory> entry : controller.getEngine().getConfig().getJavascriptInterfaces().entrySet()) {
            webView.removeJavascriptInterface(entry.getKey());
        }
        webView.removeJavascriptInterface("_print");
        webView.setOnTouchListener(null);
        webView.removeAllViews();
        // This container's removeAllViews also removes the web view child, so the next initWebView
        // adds the only child.
        this.removeAllViews();
        webView.loadUrl("about:blank");
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.destroy();
        chromeClient = null;
        touchEnabled = false;
        // Tells the controller that no content is loaded any more.
        controller.setContentLoaded(false);
    }

    public void resume() {
        // detachWebView() may have released the view, make sure it's working
        if (chromeClient == null) {
            initWebView();
        }
        // State is restored only on API 19 and later, the same levels on which pause saves it.
        if (Build.VERSION.SDK_INT >= 19) {
            if (savedState != null) {
                webView.restoreState(savedState);
                savedState = null;
            }
        }
        webView.onResume();
        paused = false;
        // Clears any unload prevention, so the next pause saves and blanks the page unless set
        // again.
        preventUnload = false;
    }

    /**
     * pause playback of all html audio
     */
    public void pauseMedia() {
        // Runs only while a page is loaded, as checked in evaluateScript.
        evaluateScript("document.querySelectorAll('audio').forEach(function(element) { element.pause(); });");
    }

    public void pause() {
        paused = true;
        // On API 19 and later, unless unload is prevented, the page state is saved and the page
        // replaced by about:blank. A second pause without a resume keeps the first saved state.
        if (!preventUnload && Build.VERSION.SDK_INT >= 19) {
            if (savedState == null) {
                // save state and reset page
                savedState = new Bundle();
                webView.saveState(savedState);
                webView.loadUrl("about:blank");
            }
        }
        webView.onPause();
    }

    public void addListener(PageFinishedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PageFinishedListener listener) {
        listeners.remove(listener);
    }

    public void setInitialUrl(String url) {
        initialUrl = url;
    }

    public String getInitialUrl() {
        return initialUrl;
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setShadowDrawable(ShadowDrawable shadowDrawable) {
        if (this.shadowDrawable != null) {
            // Unhooks the previous drawable so its invalidations no longer reach this view.
            this.shadowDrawable.setCallback(null);
        }
        this.shadowDrawable = shadowDrawable;
        if (this.shadowDrawable != null) {
            // With this view as callback, the drawable's invalidations reach this view.
            this.shadowDrawable.setCallback(this);
        }
    }

    public ShadowDrawable getShadowDrawable() {
        return shadowDrawable;
    }

    public boolean isShowingCustomView() {
        // True while a fullscreen custom view from the page is showing.
        return (chromeClient != null) && (chromeClient.customView != null);
    }

    public void setPreventUnload(boolean preventUnload) {
        this.preventUnload = preventUnload;
    }

    /**
     * ask the loaded page to report its scroll dimensions
     */
    protected void updateDimension() {
        // Only a finished non-blank page is asked. The page answers asynchronously through
        // window._enginewebview.setDimension.
        if (touchEnabled) {
            String script = "(function () {\n"
                    + "    var htmlElement = document.getElementsByTagName('html')[0];\n"
                    + "    window._enginewebview.setDimension(htmlElement.scrollWidth, htmlElement.scrollHeight);\n"
                    + "})();";
            evaluateScript(script);
        }
    }

    protected void disallowParentIntercept() {
        // A scrollable page leaves interception to parents. A non-scrolling page holds the gesture
        // until onTouch releases it on ACTION_UP or ACTION_CANCEL.
        if (!scrollable) {
            requestDisallowInterceptTouchEvent(true);
        }
    }

    protected void evaluateScript(final String script) {
        // only execute js when a website is loaded
        if ("about:blank".equals(webView.getUrl())) {
            LOG.debug("ignoring js because webView is not loaded");
            return;
        }
        // evaluateJavascript exists from API 19. Older versions run the script as a javascript:
        // URL, with no result.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl(String.format("javascript:%s", script));
        }
    }

    public interface PageFinishedListener {

        void onPageLoaded();

    }

    /**
     * Exposed to page scripts as _enginewebview. setDimension reports scroll sizes and
     * downConsumed requests that parents stop intercepting.
     */
    private static class DimensionBridge {

        private final StorytellingWebView owner;

        DimensionBridge(StorytellingWebView owner) {
            this.owner = owner;
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void setDimension(String scrollWidth, String scrollHeight) {
            // Values arrive as strings. A non-numeric value throws NumberFormatException, which is
            // caught and logged, so scrollable and zoom stay unchanged.
            try {
                final int contentWidth = Integer.parseInt(scrollWidth);
                final int contentHeight = Integer.parseInt(scrollHeight);
                final WebView webView = owner.getWebView();
                final WebViewWidget model = owner.getModel();
                // Checking -1 and 1 covers both directions on each axis.
                boolean scrollableH = webView.canScrollHorizontally(-1) || webView.canScrollHorizontally(1);
                boolean scrollableV = webView.canScrollVertically(-1) || webView.canScrollVertically(1);
                owner.scrollable = scrollableH || scrollableV;
                boolean shouldZoom = model.isScaleToFit();
                // Zoom is applied only to non-interactive scale-to-fit pages; the view size is
                // read here, before posting.
                if (!model.isInteractive() && shouldZoom) {
                    final int webViewWidth = webView.getWidth();
                    final int webViewHeight = webView.getHeight();
                    owner.post(new Runnable() {
                        @Override
                        public void run() {
                            // The smaller ratio makes the whole content fit. For example, a
                            // 400x300 view with 800x1200 content gives min(0.5, 0.25) = 0.25. A
                            // zero content size counts as ratio 1.
                            float x = contentWidth == 0 ? 1.0f : ((float) webViewWidth) / (float) contentWidth;
                            float y = contentHeight == 0 ? 1.0f : ((float) webViewHeight) / (float) contentHeight;
                            float scaleFactor = Math.min(x, y);

                            // Locale.ENGLISH keeps a dot as the decimal separator, so %f yields
                            // valid JavaScript such as 0.250000.
                            String script = String.format(Locale.ENGLISH, "(function() {\n"
                                    + "    document.body.style.zoom = %f;\n"
                                    + "})();", scaleFactor);
                            owner.evaluateScript(script);
                        }
                    });
                }
            } catch (Exception e) {
                LOG.debug("Error during setDimension: {}", e.getMessage());
            }
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void downConsumed() {
            // Called by page script when it consumes a touch-down.
            owner.disallowParentIntercept();
        }

    }

    /**
     * Handles popup windows, fullscreen custom views and console logging. The constructor's cast
     * requires the view's context to be an Activity.
     */
    private static class ChromeClient extends WebChromeClient {

        private final StorytellingWebView owner;

        private final Activity activity;

        View customView;
        private FrameLayout customViewContainer;
        private CustomViewCallback customViewCallback;

        public ChromeClient(StorytellingWebView owner) {
            this.owner = owner;
            activity = (Activity)owner.getContext();
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The popup gets a WebView that is never added to a layout. Its navigations go through
            // handleUrl, so links opened in new windows become engine actions.
            WebView newView = new WebView(view.getContext());
            newView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return handleUrl(url);
                }
            });
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                // Only one custom view is shown at a time; a second request is dismissed at once.
                callback.onCustomViewHidden();
                return;
            }
            // The custom view covers the activity's whole content area on a black background and
            // hides the status bar.
            ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            customViewContainer = new FrameLayout(activity);
            customViewContainer.setLayoutParams(l);
            customViewContainer.setBackgroundResource(android.R.color.black);
            customViewContainer.addView(view, -1);
            content.addView(customViewContainer, -1);
            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }

            ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
            content.removeView(customViewContainer);
            content.setSystemUiVisibility(0);

            customViewContainer = null;
            customView = null;
            // The callback is notified after the fields are cleared, so a new onShowCustomView is
            // accepted afterwards.
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            LOG.debug("onConsoleMessage: {} [{}:{}]", consoleMessage.message(),
                    consoleMessage.sourceId(), consoleMessage.lineNumber());
            // Returning true marks each console message as handled once it is logged.
            return true;
        }

        private boolean handleUrl(String url) {
            // Web URLs open in an internal modal browser with controls and a close button. Local
            // URLs return false, so the popup view loads them itself. Any other scheme goes to the
            // controller as an ActionUrlEvent.
            if (LinkResolver.isWebUrl(url) || LinkResolver.isLocalUrl(url)) {
                if (LinkResolver.isWebUrl(url)) {
                    STOpenWebUrlAction action = new STOpenWebUrlAction();
                    action.setTarget(STOpenWebUrlAction.Target.INTERNAL);
                    action.setMode(STOpenWebUrlAction.Mode.MODAL);
                    action.setShowControls(true);
                    action.setShowCloseButton(true);
                    action.setUrl(url);
                    owner.getController().executeAction(action);
                    return true;
                }
                return false;
            }
            ActionUrlEvent actionUrlEvent = new ActionUrlEvent();
            actionUrlEvent.setUrl(url);
            owner.getController().executeAction(actionUrlEvent);
            return true;
        }

    }

    private static class StorytellingViewClient extends WebViewClient {

        /**
         * True once the page has requested the purpleInterface script during the current load. It
         * is reset in onPageStarted; if it is still false at onPageFinished, the scripts are
         * injected by evaluation instead.
         */
        private boolean interceptorInjected;

        private final ScriptLoader scriptLoader;

        private final StorytellingWebView owner;

        StorytellingViewClient(StorytellingWebView owner, ScriptLoader scriptLoader) {
            this.owner = owner;
            this.scriptLoader = scriptLoader;
        }

        @Override
        @Deprecated
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This variant has only a URL, so it intercepts with no request headers.
            return interceptRequest(view, Uri.parse(url), Collections.emptyMap());
        }

        @Override
        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // a request with a body (e.g. a form POST) is left to the web view, which sends it as it is
            if (!"GET".equalsIgnoreCase(request.getMethod())) {
                return null;
            }
            return interceptRequest(view, request.getUrl(), request.getRequestHeaders());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Each new load starts without the bundled script.
            interceptorInjected = false;
        }

        @Override
        @TargetApi(21)
        public void onPageFinished(WebView view, String url) {
            // disable webView touch gestures for blank pages
            owner.touchEnabled = !"about:blank".equals(url);
            // The copy keeps iteration valid if a listener changes the set during onPageLoaded.
            Set<PageFinishedListener> listeners = new HashSet<>(owner.listeners);
            for (PageFinishedListener listener : listeners) {
                listener.onPageLoaded();
            }
            if (!interceptorInjected) {
                // The event listener runs first, then the configured scripts in config order,
                // matching the fallback when no purpleInterface request was served.
                owner.evaluateScript(scriptLoader.getScript(R.raw.event_listener));
                for (Integer resId : owner.getController().getEngine().getConfig().getScriptResourceIds()) {
                    owner.evaluateScript(scriptLoader.getScript(resId));
                }
            }
            // Runs after every load, so touch and scroll state follow the newly loaded page.
            owner.updateDimension();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web and local URLs load in the web view. Other schemes become ActionUrlEvents for
            // the controller, and the navigation is cancelled.
            if (LinkResolver.isWebUrl(url) || LinkResolver.isLocalUrl(url)) {
                return false;
            }
            ActionUrlEvent actionUrlEvent = new ActionUrlEvent();
            actionUrlEvent.setUrl(url);
            owner.getController().executeAction(actionUrlEvent);
            return true;
        }

        @Override
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // On API 23 and later, only main-frame errors blank the page. The legacy callback
            // below covers older levels, so each level blanks the page through one callback only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (request.isForMainFrame()) {
                    showBlankPage(view);
                }
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                showBlankPage(view);
            }
        }

        @Override
        @TargetApi(23)
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // HTTP errors on subresources are ignored; only a failing main document blanks the
            // page.
            if (request.isForMainFrame()) {
                showBlankPage(view);
            }
        }

        private WebResourceResponse interceptRequest(WebView view, Uri uri, Map<String, String> headers) {
            String url = uri.toString();
            // Matching is by substring, so any URL containing either path gets the bundle: each
            // configured script followed by a newline, then the interceptor and the event
            // listener.
            if (url.contains("scripts/purpleInterface.js") || url.contains("scripts/purpleInterface.min.js")) {
                // serve the configured scripts together with the event listener scripts
                interceptorInjected = true;
                StringBuilder stringBuilder = new StringBuilder();
                for (Integer resId : owner.getController().getEngine().getConfig().getScriptResourceIds()) {
                    stringBuilder.append(scriptLoader.getScript(resId));
                    stringBuilder.append('\n');
                }
                stringBuilder.append(scriptLoader.getScript(R.raw.event_listener_interceptor))
                        .append(scriptLoader.getScript(R.raw.event_listener));
                InputStream bis = IOUtils.toInputStream(stringBuilder, Charsets.UTF_8);
                return new WebResourceResponse("text/javascript", "UTF-8", bis);
            } else {
                try {
                    String scheme = uri.getScheme();
                    String lastSegment = uri.getLastPathSegment();
                    String responseString = null;
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        // an external url was requested, fetch it with the request's headers and the web view's cookies
                        // and inject dom event listener if possible
                        URLConnection connection = new URL(url).openConnection();
                        // The request's own headers are copied so the server sees what the web
                        // view would have sent.
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                        CookieManager cookieManager = CookieManager.getInstance();
                        // The web view's cookie store is used, since this connection does not
                        // share it.
                        String cookie = cookieManager.getCookie(url);
                        if (cookie != null) {
                            connection.setRequestProperty("Cookie", cookie);
                        }
                        String contentType = connection.getContentType();
                        MediaType mediaType = contentType != null ? MediaType.parse(contentType) : null;
                        try (InputStream in = connection.getInputStream()) {
                            // The charset comes from Content-Type and defaults to UTF-8. The whole
                            // body is read as text whatever its type.
                            responseString = IOUtils.toString(in, mediaType != null ? mediaType.charset(Charsets.UTF_8) : Charsets.UTF_8);
                        }
                        // Cookies set by the response are copied back into the web view's store,
                        // because the web view never sees this response.
                        for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                            if ("Set-Cookie".equalsIgnoreCase(field.getKey())) {
                                for (String value : field.getValue()) {
                                    cookieManager.setCookie(url, value);
                                }
                            }
                        }
                    } else if ("file".equals(scheme)) {
                        // a local file was requested, inject dom event listener if possible
                        if (lastSegment.endsWith("html") || lastSegment.endsWith("htm")) {
                            responseString = Files.asCharSource(new File(uri.getPath()), Charsets.UTF_8).read();
                        }
                    }
                    if (responseString != null) {
                        // inject the interceptor script into the html response
                        String insertContent = "<script type=\"application/javascript\">" + scriptLoader.getScript(R.raw.event_listener_interceptor) + "</script>";
                        // Exact tags are searched. The +6 is the length of both "<head>" and
                        // "<html>", so the script goes right after the opening tag; for example,
                        // "<html><head>" with head at index 6 inserts at 12.
                        int startIndexHead = responseString.indexOf("<head>");
                        int startIndexHtml = responseString.indexOf("<html>");
                        StringBuilder response = new StringBuilder(responseString);
                        if (startIndexHead != -1) {
                            responseString = response.insert(startIndexHead + 6, insertContent).toString();
                        } else if (startIndexHtml != -1) {
                            insertContent = "<head>" + insertContent + "</head>";
                            responseString = response.insert(startIndexHtml + 6, insertContent).toString();
                        } else {
                            // Without either tag, nothing is injected and the web view fetches the
                            // resource itself.
                            responseString = null;
                        }
                        String encoding = "UTF-8";

                        if (responseString != null) {
                            InputStream bis = IOUtils.toInputStream(responseString, Charsets.UTF_8);
                            return new WebResourceResponse("text/html", encoding, bis);
                        }
                    }
                } catch (IOException e) {
                    LOG.warn("Error intercepting request: {}", e.getMessage(), e);
                }
            }
            // Null tells the web view to load the request normally.
            return null;
        }

        private void showBlankPage(WebView view) {
            // Loading about:blank makes onPageFinished run again, where it sets touchEnabled from
            // that URL.
            view.loadUrl("about:blank");

            // disable webView touch gestures after an error
            owner.touchEnabled = false;
        }

    }

    /**
     * Ignores touches while no URL or about:blank is loaded, so an empty or blanked page never
     * consumes gestures.
     */
    private static class NonBlankWebView extends WebView {

        public NonBlankWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return getUrl() != null && !"about:blank".equals(getUrl()) && super.onTouchEvent(event);
        }

    }

}
