/*
 * Loads and shows the image of an image widget, either eagerly while page content loads or lazily
 * as its view is attached to and detached from the window. Every load goes through startLoad,
 * which posts to the view and then starts an ImageLoadTask on the lazy loading executor. The task
 * decodes a drawable scaled to the widget size, installs it and reports readiness through
 * finishLoad. loadState and loadGeneration are shared by these paths: cancelLoad bumps the
 * generation so queued posts do nothing, and resets the state so the next attach loads again.
 * Tapping an interactive image opens it in an ImageFragment.
 */
package com.raltalor.purple.storytellingengine.android.widget.image;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.util.AsyncLoadTask;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.graphics.BackgroundDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.BitmapLoader;
import com.raltalor.purple.storytellingengine.android.graphics.BorderDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawable;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for the image widget. Is responsible for loading the image, handling the image view life cycle and setting up borders, backgrounds and shadows.
 */
public class ImageWidgetController extends BaseWidget {

    private static final Logger logger = LoggerFactory.getLogger(ImageWidgetController.class);

    private StorytellingImageView imageView;
    protected final BitmapLoader bitmapLoader;
    private final ExecutorService executor;
    private ImageLoadTask loadTask;
    /**
     * Incremented by each cancelLoad; a posted start compares it with the value captured in
     * startLoad and drops loads cancelled before they began.
     */
    private int loadGeneration;
    protected final boolean lazyLoad;
    private LoadState loadState;

    private enum LoadState {
        UNLOADED, LOADING, LOADED
    }

    public ImageWidgetController(EngineLifecycle config, ImageWidgetModel widgetModel, AbstractWidgetController<? extends WidgetModel, ? extends View> parentWidget) {
        super(config, widgetModel, parentWidget);
        bitmapLoader = (BitmapLoader) config.getService("bitmapLoadingService");
        // A web URL or the lazy loading setting makes the widget lazy, unless isEagerLoading
        // reports true.
        final boolean isRemote = LinkResolver.isWebUrl(((ImageWidgetModel) model).getImageUrl());
        // load lazily if configured or for remote content
        this.lazyLoad = (config.getConfig().isLazyResourceLoadingEnabled() || isRemote) && !isEagerLoading();
        loadState = LoadState.UNLOADED;
        // All image tasks of this widget run on the executor named "LazyLoadingThread", eager
        // loads included.
        executor = engine.getThreadProvider().getExecutor("LazyLoadingThread");
    }

    @Override
    protected View createView(final ViewGroup parent) {
        return createImageView(parent);
    }

    @Override
    protected void onViewAttached(final View view) {
        onAttached((StorytellingImageView) view);
    }

    @Override
    protected void onViewDetached(final View view) {
        onDetached((StorytellingImageView) view);
    }

    /**
     * Create a StorytellingImageView for this widget
     */
    protected StorytellingImageView createImageView(final ViewGroup parent) {
        final StorytellingImageView imageView = new StorytellingImageView(engine.getContext(), this);
        return imageView;
    }

    @Override
    protected void setupView(final View view, final ViewGroup parent) {
        super.setupView(view, parent);
        if (view instanceof StorytellingImageView) {
            imageView = (StorytellingImageView) view;
            // Clears the platform background, because the style background is drawn by the view
            // itself in onDraw.
            ViewUtils.setBackground(imageView, null);
            // set accessibility text
            imageView.setContentDescription(((ImageWidgetModel) model).getDescription());

            // Only fully tangible images react to taps, matching the check in onTap.
            if (WidgetModel.TangibilityType.ALL == ((ImageWidgetModel) model).getTangibilityType()) {
                makeInteractive(imageView);
            }

            ImageStyle style = ((ImageWidgetModel) model).getStyle();
            // Without a style the view draws only the image, because border, background and shadow
            // stay null.
            if (style != null) {
                imageView.setBorderRadius(style.getBorderRadius());
                imageView.setBorderDrawable(BorderDrawable.create(engine, style));
                imageView.setBackgroundDrawable(BackgroundDrawable.create(engine, style));
                imageView.setShadowDrawable(ShadowDrawable.create(engine, style));
            }
        }
    }

    @Override
    protected void loadContent(final PageState newState, final AbstractWidgetController.LoadCallback callback) {
        // Lazy widgets report loaded at once and load on attach instead, and an empty URL has
        // nothing to load.
        if (lazyLoad || TextUtils.isEmpty(((ImageWidgetModel) model).getImageUrl())) {
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            loadImage(callback);
        }
    }

    @Override
    protected void unloadContent() {
        unloadImage();
    }

    @Override
    public void recycle() {
        super.recycle();
        // unloadImage clears the view's drawable, so setupView must already have set imageView.
        unloadImage();
    }

    @Override
    protected void onScaleChanged(float s) {
        if (view != null) {
            StorytellingImageView imageView = (StorytellingImageView) view;
            imageView.setScaleFactor(s);
        }
    }

    @Override
    public void stop() {
        super.stop();
        // Called from the view's onDetachedFromWindow, so detaching stops a running or queued
        // load.
        cancelLoad();
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        final StorytellingView storytellingView = engine.getStorytellingView();
        final int boxHeight = storytellingView.getHeight();
        final int boxWidth = storytellingView.getWidth();
        int boxHeightDelta = boxHeight / 2;
        int boxWidthDelta = boxWidth / 2;
        // The preload area is the storytelling view grown by half its size on each side; for
        // example, a 1080x1920 view gives (-540, -960, 1620, 2880).
        preloadBounds.set(-boxWidthDelta, -boxHeightDelta, boxWidth + boxWidthDelta, boxHeight + boxHeightDelta);

        // A loaded image is decoded again at the new size; otherwise visibility is updated with an
        // empty rect.
        if (loadState == LoadState.LOADED) {
            onViewReady();
        } else {
            updateVisibility(new Rect());
        }
    }

    /**
     * Fulfill lazy loading requirements to start loading the image
     *
     * @param view the attached image view
     */
    protected void onAttached(final StorytellingImageView view) {
        super.onViewAttached(view);

        // Only an unloaded image starts loading, with a fade-in; a load that is in progress or
        // finished is left as it is.
        if (lazyLoad) {
            if (loadState == LoadState.UNLOADED) {
                startLoad(true, null);
            }
        }
    }

    /**
     * Fulfill lazy loading requirements to unload the image
     *
     * @param view the detached image view
     */
    protected void onDetached(final StorytellingImageView view) {
        super.onViewDetached(view);

        if (lazyLoad) {
            // An UNLOADED image needs nothing. LOADING cancels the pending or running task, and
            // LOADED also removes the drawable from the view.
            switch (loadState) {
                case LOADING:
                    cancelLoad();
                    break;
                case LOADED:
                    unloadImage();
                    break;
            }
        }
    }

    /**
     * Load the image without fade-in animation
     *
     * @param callback notified when loading has finished
     */
    private void loadImage(AbstractWidgetController.LoadCallback callback) {
        startLoad(false, callback);
    }

    private class ImageLoadTask extends AsyncLoadTask<Void, Void, Drawable> {

        private final boolean animate;
        private final AbstractWidgetController.LoadCallback callback;

        ImageLoadTask(final boolean animate, final AbstractWidgetController.LoadCallback callback) {
            this.animate = animate;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hides the view so onSuccess can fade it in from alpha 0 to the model opacity.
            if (animate && imageView != null) {
                imageView.setAlpha(0.0f);
            }
        }

        @Override
        public Drawable load(Void... params) throws Exception {
            // Runs on the executor thread; the lower priority keeps decoding from competing with
            // UI work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            return decodeDrawable();
        }

        @Override
        protected void onSuccess(Drawable bitmapDrawable) {
            // A task cancelled by cancelLoad leaves the state and the view untouched.
            if (!isCancelled()) {
                loadState = LoadState.LOADED;
                imageView.setImageDrawable(bitmapDrawable);
                if (animate) {
                    imageView.animate().alpha(((ImageWidgetModel) model).getOpacity()).setDuration(100).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(final Animator animation) {
                            final StorytellingImageView imageView = ImageWidgetController.this.imageView;
                            if (imageView != null) {
                                final ShadowDrawable shadowDrawable = imageView.getShadowDrawable();
                                if (shadowDrawable != null) {
                                    // The shadow is shown only if the fade ended at full opacity,
                                    // matching StorytellingImageView.setAlpha.
                                    shadowDrawable.setVisible(imageView.getAlpha() >= 1, false);
                                }
                            }
                        }
                    }).start();
                }
                finishLoad();
            }
        }

        @Override
        protected void onFinished() throws RuntimeException {
            // Clearing the reference lets cancelLoad tell a finished task from a running one.
            loadTask = null;
        }

        @Override
        protected void onError(Exception e) throws RuntimeException {
            // cancelLoad cancels with interruption, so an InterruptedException is expected and is
            // only logged at debug level.
            if (e instanceof InterruptedException) {
                logger.debug("Cancelled loading image: {}", e);
            } else {
                logger.error("Error loading image: {}", e, e);
            }
            // Errors still mark the widget ready, so page loading that waits on the callback can
            // go on.
            finishLoad();
        }

        /**
         * Set the widget to ready and call the callback.
         */
        private void finishLoad() {
            WidgetState state = getState();
            // Eager widgets always become READY unless destroyed. Lazy ones become READY only
            // while their state is LOADING, so a lazy reload after a resize or reattach leaves a
            // READY state alone.
            if (!lazyLoad ||  state == WidgetState.LOADING) {
                // a lazily loaded widget is only set ready while it is loading
                if (state != WidgetState.DESTROYED) {
                    setState(WidgetState.READY);
                    if (callback != null) {
                        callback.onLoaded();
                    }
                }
            }
        }

        private Drawable decodeDrawable() {
            final float scaleFactor = getScale();
            // Decodes at the on-screen size: a 300x200 widget at scale 1.5 asks for 450x300
            // pixels, with fractions truncated.
            final int scaledWidth = (int) (((ImageWidgetModel) model).getWidth() * scaleFactor);
            final int scaledHeight = (int) (((ImageWidgetModel) model).getHeight() * scaleFactor);
            return bitmapLoader.loadScaledDrawable(((ImageWidgetModel) model).getImageUrl(), scaledWidth, scaledHeight);
        }
    }

    private void onViewReady() {
        // Reloads without fade-in or callback; used after a size change of an already loaded
        // image.
        startLoad(false, null);
    }

    /**
     * Cancel the current load (if running)
     */
    private void cancelLoad() {
        loadGeneration++;
        // No task while LOADING means a start is still queued in ViewUtils.post. The generation
        // bump above makes that start return, so the state is reset here.
        if (loadTask == null && loadState == LoadState.LOADING) {
            loadState = LoadState.UNLOADED;
        }
        if (loadTask != null) {
            loadState = LoadState.UNLOADED;
            // Cancels with interruption of the running decode.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Remove the image from the view
     */
    private void unloadImage() {
        cancelLoad();
        imageView.setImageDrawable(null);
        loadState = LoadState.UNLOADED;
    }

    /**
     * Make the view interactive
     *
     * @param view the image view
     */
    private void makeInteractive(StorytellingImageView view) {
        enableInteraction(view);
    }

    @Override
    protected void onTap(final View view) {
        super.onTap(view);

        if (WidgetModel.TangibilityType.ALL == ((ImageWidgetModel) model).getTangibilityType()) {
            // showing in fullscreen mode, e.g. on tap
            ImageFragment newFragment = ImageFragment.newInstance(engine.getConfig(), (ImageWidgetModel) model);
            // Assumes the view's context is a FragmentActivity.
            final FragmentActivity activity = (FragmentActivity) imageView.getContext();
            final FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            // Removes any fullscreen image still on the back stack under this name, so repeated
            // taps do not pile up fragments.
            supportFragmentManager.popBackStackImmediate("image_fullscreen", android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The fragment is added over the activity content and is closed by back navigation.
            supportFragmentManager.beginTransaction().add(android.R.id.content, newFragment).addToBackStack("image_fullscreen").commit();
        }
    }

    /**
     * Mark the image as loading and start the load task on the image view
     */
    private void startLoad(final boolean animate, final AbstractWidgetController.LoadCallback callback) {
        loadState = LoadState.LOADING;
        // Every caller that passes a callback has already checked for a non-empty URL, so no
        // callback is dropped by this early return.
        if (TextUtils.isEmpty(((ImageWidgetModel) model).getImageUrl())) {
            loadState = LoadState.LOADED;
            return;
        }

        final int generation = loadGeneration;
        // Posting defers the start until the view's message queue runs it, and the captured
        // generation detects a cancelLoad in between.
        ViewUtils.post(imageView, new Runnable() {
            @Override
            public void run() {
                if (generation != loadGeneration) {
                    return;
                }
                loadTask = new ImageLoadTask(animate, callback);
                try {
                    loadTask.executeOnExecutor(executor);
                } catch (Exception e) {
                    // A failed start is only logged; loadState stays LOADING until cancelLoad or
                    // unloadImage resets it.
                    logger.debug("Failed to load image: {}", e.toString());
                }
            }
        });
    }

}
