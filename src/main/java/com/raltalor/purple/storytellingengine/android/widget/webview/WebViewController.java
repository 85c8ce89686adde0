/*
 * Drives a web view widget: it builds a StorytellingWebView, registers itself as that view's
 * page-finished listener, and decides when the widget's URL is loaded or replaced by a blank page.
 * Web URLs load directly and report done at once. Other URLs are resolved to a local file on an IO
 * thread and loaded on the main thread, and the load callback is held until onPageLoaded is
 * called. With load-on-visibility enabled in the engine config, loadContent reports done
 * immediately and updateVisibility loads or blanks the page as the view enters or leaves view.
 * onLayout2 sizes the viewport and preload areas from the root view, then runs the visibility
 * check.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.common.base.Optional;
import com.raltalor.purple.storytellingengine.android.DeviceQuirks;
import com.raltalor.purple.storytellingengine.android.util.ColorUtils;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawableHolder;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for a web_view widget.
 *
 * Handles loading local website files.
 */
public class WebViewController extends AbstractWidgetController<WebViewWidget, View>
        implements StorytellingWebView.PageFinishedListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebViewController.class);

    /**
     * Last visibility result, compared against each new result so that loading and blanking happen
     * only on a change.
     */
    private boolean visible;

    /*
     * Rectangles and Point for computing the visibility of the view on screen
     */
    private final Rect viewportRect = new Rect();

    /**
     * The viewport grown by half the root view's width and height on every side; clipped widgets
     * count as visible when they fall inside it.
     */
    private final Rect preloadRect = new Rect();

    private final Rect visibleRect = new Rect();

    /**
     * Filled by getGlobalVisibleRect with the view's global offset, used to place visibleRect when
     * nothing of the view is visible.
     */
    private final Point offset = new Point();

    /**
     * Scratch rect reused for each ancestor during the on-screen walk.
     */
    private final Rect parentRect = new Rect();

    /**
     * Set only when a web URL is loaded; once true, onPageLoaded no longer delivers
     * pendingCallback.
     */
    private boolean localLoaded;

    /**
     * Callback of a local file load, delivered by onPageLoaded and dropped on unload.
     */
    private LoadCallback pendingCallback;

    /**
     * In-flight local file resolution, disposed before a new resolution starts, on unload and in
     * showBlank.
     */
    private Disposable loadDisposable;

    public WebViewController(EngineLifecycle engineLifecycle, WebViewWidget model,
            AbstractWidgetController<? extends WidgetModel, ? extends View> parent) {

        super(engineLifecycle, model, parent);
    }

    /**
     * Factory hook so a subclass can supply its own StorytellingWebView; createView delegates
     * here.
     */
    protected StorytellingWebView createWebView(ViewGroup parent) {
        return new StorytellingWebView(engine.getContext(), this);
    }

    @Override
    protected View createView(final ViewGroup parent) {
        return createWebView(parent);
    }

    @Override
    protected void setupView(View view, ViewGroup parent) {
        super.setupView(view, parent);

        // Only a StorytellingWebView gets the listener, shadow and background setup.
        if (view instanceof StorytellingWebView) {
            StorytellingWebView webView = (StorytellingWebView) view;
            webView.addListener(this);

            ImageStyle style = model.getStyle();
            if (style != null) {
                // A shadow drawable held by the view's background is handed to the web view.
                if (webView.getBackground() instanceof ShadowDrawableHolder) {
                    ShadowDrawableHolder holder = (ShadowDrawableHolder) view.getBackground();
                    ShadowDrawable shadowDrawable = holder.getShadowDrawable();
                    if (shadowDrawable != null) {
                        webView.setShadowDrawable(shadowDrawable);
                    }
                }

                // Keep a translucent style background visible through the web view
                if (Color.alpha(ColorUtils.parseColor(style.getBackgroundColor())) < 255) {
                    webView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

            // Clears any hardware or software layer on the web view.
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    protected void loadContent(final PageState pageState, final LoadCallback callback) {
        // Without a view the callback is not called.
        if (view == null) {
            return;
        }
        if (engine.getConfig().isLoadOnVisibility()) {
            // Content is loaded once the view becomes visible
            callback.onLoaded();
            return;
        }

        StorytellingWebView webView = (StorytellingWebView) view;
        loadUrl(callback, webView);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (view != null) {
            StorytellingWebView webView = (StorytellingWebView) view;
            // Resumed after the superclass has resumed; onPause pauses media before the superclass
            // pauses.
            webView.resume();
        }
    }

    @Override
    public void onPause() {
        if (view != null) {
            StorytellingWebView webView = (StorytellingWebView) view;
            webView.pauseMedia();
        }

        super.onPause();
    }

    @Override
    protected void unloadContent() {
        if (view != null) {
            StorytellingWebView webView = (StorytellingWebView) view;
            // Besides pausing, drops any pending resolution and callback so a late onPageLoaded
            // cannot report this unloaded content.
            webView.pause();

            cancelLoad();
            pendingCallback = null;
        }
    }

    @Override
    public void onDetach() {
        if (view != null) {
            StorytellingWebView webView = (StorytellingWebView) view;
            // Unregisters from the view before the superclass detaches.
            webView.removeListener(this);
        }

        super.onDetach();
    }

    @Override
    public void onLayout2(int left, int top, int right, int bottom) {
        super.onLayout2(left, top, right, bottom);

        StorytellingView rootView = engine.getStorytellingView();
        int height = rootView.getHeight();
        int width = rootView.getWidth();

        // With a 1080x1920 root, preloadRect becomes (-540, -960, 1620, 2880).
        int paddingY = height / 2;
        int paddingX = width / 2;

        viewportRect.set(0, 0, width, height);
        preloadRect.set(-paddingX, -paddingY, width + paddingX, height + paddingY);

        // An empty Rect passes a zero parent offset.
        updateVisibility(new Rect());
    }

    @Override
    public void updateVisibility(Rect parentOffset) {
        super.updateVisibility(parentOffset);

        boolean toVisible = false;
        // Clipped widgets use the preload-area test; others must be visible on screen through
        // every ancestor.
        if (((WebViewWidget) model).isClipped()) {
            toVisible = isVisibleInViewport(view);
        } else {
            toVisible = isVisibleOnScreen(view);
        }

        // The view is redrawn on each change from hidden to visible.
        boolean becomingVisible = !visible && toVisible;
        if (becomingVisible) {
            StorytellingWebView webView = ((StorytellingWebView) view);
            webView.invalidate();
        }

        // Acts only on a change, so repeated layouts while visible don't reload; the load passes a
        // null callback because loadContent has already reported done.
        if (visible != toVisible) {
            if (engine.getConfig().isLoadOnVisibility()) {
                if (toVisible) {
                    // Reload when the page becomes visible
                    loadUrl(null, (StorytellingWebView) view);
                } else {
                    // Unload the page
                    showBlank();
                }
            }

            visible = toVisible;
        }
    }

    @Override
    public void onPageLoaded() {
        // Delivered once, then cleared, so a second page-finished event has no effect.
        if (!localLoaded && pendingCallback != null) {
            pendingCallback.onLoaded();
            pendingCallback = null;
        }
    }

    private void loadUrl(final LoadCallback callback, final StorytellingWebView webView) {
        final String url = ((WebViewWidget) model).getUrl();

        // An empty URL or a touch-enabled view loads nothing and reports done at once.
        if (TextUtils.isEmpty(url) || webView.isTouchEnabled()) {
            if (callback != null) {
                callback.onLoaded();
            }
            return;
        }

        final Uri uri = Uri.parse(url);
        // Web URLs report done right after loadUrl, without waiting for the page to finish.
        if (LinkResolver.isWebUrl(uri)) {
            localLoaded = true;
            webView.setInitialUrl(url);
            webView.loadUrl(url);

            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            // Disposing the previous resolution keeps only the latest result from loading.
            cancelLoad();

            // Optional wraps a possibly null path since RxJava 2 emits no null values; a null path
            // is filtered out, so nothing loads and the callback is not called, and completion
            // clears loadDisposable.
            loadDisposable = Observable.defer(() -> Observable.just(Optional.fromNullable(LinkResolver.resolveLocalFile(
                            engine.getConfig().getContent(), uri, true))))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .subscribe(validPath -> {
                        // An empty resolved path skips loading and reports done at once; otherwise
                        // the callback waits for onPageLoaded.
                        if (!TextUtils.isEmpty(validPath)) {
                            pendingCallback = callback;
                            webView.setInitialUrl(validPath);
                            webView.loadUrl(validPath);
                        } else if (callback != null) {
                            callback.onLoaded();
                        }
                    }, error -> {
                        // On a resolution error only a warning is logged; the callback is not
                        // called.
                        LOGGER.warn("Could not load local file: {}", error.getMessage());
                    }, () -> loadDisposable = null);
        }
    }

    private void cancelLoad() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }

    /**
     * Stops any pending resolution and replaces the page with about:blank.
     */
    private void showBlank() {
        cancelLoad();

        if (view != null) {
            ((StorytellingWebView) view).loadUrl("about:blank");
        }
    }

    private boolean isVisibleOnScreen(final View view) {
        // A hidden view, or no view, is never on screen.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }

        // When getGlobalVisibleRect finds nothing visible, the view counts as visible only while
        // it shows a custom view.
        if (view.getGlobalVisibleRect(visibleRect)) {
            ViewParent parent = view.getParent();
            // Walks up to the StorytellingView; each ancestor must be VISIBLE, and visibleRect
            // shrinks to its overlap with each ancestor's rect, failing once that overlap is
            // empty.
            while ((parent instanceof View) && !(parent instanceof StorytellingView)) {
                final View parentView = (View) parent;
                if (parentView.getVisibility() != View.VISIBLE) {
                    return false;
                }

                parentView.getGlobalVisibleRect(parentRect);
                if (!visibleRect.intersect(parentRect)) {
                    return false;
                }

                parent = parentView.getParent();
            }
        } else {
            return ((StorytellingWebView) view).isShowingCustomView();
        }

        return true;
    }

    private boolean isVisibleInViewport(final View view) {
        if (view == null) {
            return false;
        }

        // Any part visible on screen is enough; otherwise the rect is tested against the preload
        // area.
        if (view.getGlobalVisibleRect(visibleRect, offset)) {
            return true;
        }

        // Move the rect to the view's global position before testing it against the preload area
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                (DeviceQuirks.quirkDevice && DeviceQuirks.offsetVisibleRect)) {
            visibleRect.offsetTo(offset.x, offset.y);
        }

        // Rect.intersects needs a real overlap, so a view that only touches the preload edge is
        // not visible.
        return preloadRect.intersects(
                visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
    }

    /**
     * Overwrites the tracked state, so the next updateVisibility compares against this value;
     * setting true while the view is visible means no load is triggered.
     */
    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

}
