/*
 * A storytelling fragment base that reads its arguments (content, loading-indicator flag,
 * background color) from a bundle, builds the engine configuration with page metadata and
 * JavaScript bridges, and relays engine callbacks such as load, error, stage, scene and trackable
 * actions to an event bus that subclasses supply. When the content and the activity intent both
 * mark a preview, a purchase or download overlay is laid over the engine view and brought to front
 * once the engine attaches. In release builds running in test mode, onStart collects engine log
 * messages for two seconds and shows them in a dialog, and onPause cancels a pending collection
 * and re-arms it.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.bundle.BundleUtils;
import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.util.UrlUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.commons.view.webview.AppJavaScriptInterface;
import com.raltalor.purple.android.commons.view.webview.MetadataBridge;
import com.raltalor.purple.android.commons.view.webview.StateBridge;
import com.raltalor.purple.android.kiosk.purple.promo.PromoFragment;
import com.raltalor.purple.android.presenter.storytelling.model.ContentOpenFailedEvent;
import com.raltalor.purple.android.presenter.storytelling.model.Placeholder;
import com.raltalor.purple.android.presenter.storytelling.model.SceneHolder;
import com.raltalor.purple.android.presenter.storytelling.model.Slot;
import com.raltalor.purple.android.presenter.storytelling.model.StageHolder;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine2;
import com.raltalor.purple.storytellingengine.android.StorytellingFragment2;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.StorytellingLog.LogMessage;
import com.raltalor.purple.storytellingengine.android.util.ContentFitStrategies;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

import de.psdev.asyncotto.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link Fragment} subclass which contains a {@link StorytellingEngine2}.
 * <p/>
 * <p class="note">app-purple:</p>
 * - Uses {@link AppJavaScriptInterface}
 * and {@link MetadataBridge} to inject data into the
 * {@link StorytellingEngine2} content.
 * - Posts custom events of type {@link Placeholder Placeholder}
 * when user uses the overlay to purchase unowned content.
 * - Overrides {@link #onLoaded(StorytellingEngine2)}
 * to post a {@link Slot} event.
 * - Overrides {@link #onError(String, Exception)} to post a
 * {@link ContentOpenFailedEvent}.
 */
public abstract class BaseStorytellingFragment2
        extends StorytellingFragment2 {

    /**
     * A Subclass of {@link Arguments} which allows the
     * {@link BaseStorytellingFragment2} to cross reference a {@link Content}
     * reference to its {@link Arguments}.
     */
    public static class StorytellingArguments extends Arguments {

        /**
         * The content whose target URL, page index, fit strategy and preview flag drive the
         * engine; it is null when the bundle holds nothing under ARGUMENT_CONTENT.
         */
        private Content content;
        private boolean loadingIndicator;
        private int backgroundColor;

        /**
         * Constructs a new instance.
         */
        public StorytellingArguments() {
            // Only this constructor defaults the flag to true; the bundle constructor takes the
            // stored value, which Bundle.getBoolean reads as false when the key is absent.
            loadingIndicator = true;
        }

        /**
         * Constructs a new instance with the contents of a bundle.
         *
         * @param bundle see {@link Arguments#toBundle()}
         */
        public StorytellingArguments(Bundle bundle) {
            super(bundle);

            this.content = (Content) bundle.getParcelable(ARGUMENT_CONTENT);
            this.loadingIndicator = bundle.getBoolean(ARGUMENT_LOADING_INDICATOR);
            // A missing color falls back to Color.TRANSPARENT, so onCreateView leaves the
            // container see-through unless a color was set.
            this.backgroundColor = bundle.getInt(ARGUMENT_BACKGROUND_COLOR, Color.TRANSPARENT);
        }

        private static final String ARGUMENT_CONTENT = "ARGUMENT_CONTENT";

        private static final String ARGUMENT_LOADING_INDICATOR = "ARGUMENT_LOADING_INDICATOR";

        private static final String ARGUMENT_BACKGROUND_COLOR = "ARGUMENT_BACKGROUND_COLOR";

        @Override
        public Bundle toBundle() {
            // Starts from the base class bundle so its arguments survive, then adds the three
            // fields under the same keys the bundle constructor reads; both sides must keep these
            // keys in step.
            final Bundle bundle = super.toBundle();
            bundle.putParcelable(ARGUMENT_CONTENT, content);
            bundle.putBoolean(ARGUMENT_LOADING_INDICATOR, loadingIndicator);
            bundle.putInt(ARGUMENT_BACKGROUND_COLOR, backgroundColor);
            return bundle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final StorytellingArguments that = (StorytellingArguments) o;

            if (loadingIndicator != that.loadingIndicator) return false;
            if (backgroundColor != that.backgroundColor) return false;
            // Null-safe content check: true when both contents are null or content.equals agrees.
            return !(content != null ? !content.equals(that.content) : that.content != null);
        }

        @Override
        public int hashCode() {
            int result = content != null ? content.hashCode() : 0;
            result = 31 * result + (loadingIndicator ? 1 : 0);
            // Combines the same fields as equals with the 31 multiplier; for null content, a true
            // flag and color 0 the result is (0*31+1)*31+0 = 31.
            result = 31 * result + backgroundColor;
            return result;
        }

        /**
         * Returns this so calls can be chained, unlike setBackgroundColor.
         */
        public StorytellingArguments setContent(Content content) {
            this.content = content;
            return this;
        }

        public void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public Content getContent() {
            return content;
        }

        public boolean isLoadingIndicator() {
            return loadingIndicator;
        }

        public int getBackgroundColor() {
            return backgroundColor;
        }

    }

    private static final Logger LOG = LoggerFactory.getLogger(BaseStorytellingFragment2.class);

    /**
     * The storytelling container from the layout; assigned only when arguments exist, then
     * recolored in onLoaded from the document's root style.
     */
    private View container;
    /**
     * Lets onStart begin a log collection at most once until onPause clears it while a collection
     * is still pending.
     */
    private final AtomicBoolean logRequested = new AtomicBoolean();

    private View overlayView;
    /**
     * Set through setHidden; while true, onSaveInstanceState skips the base class save.
     */
    private boolean hidden;
    /**
     * The pending log collection; nulled when it completes, is replaced or is disposed in onPause.
     */
    private Disposable subscription;

    @Override
    protected Arguments createArguments(Bundle args) {
        // Delegates to createState so subclasses can supply their own arguments type.
        return createState(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        if (arguments != null) {
            // The overlay needs both the content's preview flag and a true EXTRA_PREVIEW_CONTENT
            // extra on the activity intent.
            if (((StorytellingArguments) arguments).getContent().isPreviewContent() &&
                    getActivity().getIntent().getBooleanExtra("EXTRA_PREVIEW_CONTENT", false)) {
                addPreviewOverlay(inflater, (ViewGroup) view);
            }
            this.container = view.findViewById(R.id.container_storytelling);
            // Applies the argument color at view creation; onLoaded may replace it with the
            // document's own background.
            this.container.setBackgroundColor(((StorytellingArguments) arguments).getBackgroundColor());
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // state is not saved while hidden
        if (!hidden) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // progressView comes from the base class, so it is tinted only after the base has built
        // the views.
        ViewUtils.setProgressColor((ProgressBar) progressView, R.color.presenter_progress_color);
    }

    /**
     * Creates the {@link Arguments} for the current {@link StorytellingEngine2}.
     * <p>
     * <p class="note">app-purple:</p>
     * Returns the subclass {@link StorytellingArguments}.
     *
     * @param args Data for creating a new {@link Arguments} instance
     * @return the newly create {@link Arguments}
     */
    protected StorytellingArguments createState(Bundle args) {
        return new StorytellingArguments(args);
    }

    /**
     * Creates the {@link StorytellingConfig} for the current {@link StorytellingEngine2}.
     * <p>
     * <p class="note">app-purple:</p>
     * Registers an {@link AppJavaScriptInterface}, a {@link MetadataBridge}
     * and a {@link StateBridge} as bridges.
     *
     * @return the {@link StorytellingConfig} for this {@link BaseStorytellingFragment2}
     * @see #getEntryPointUrl()
     */
    @Override
    protected StorytellingConfig createConfig() {
        // Starts from the subclass config so its settings are kept and only the additions below
        // are layered on top.
        final StorytellingConfig.Builder builder = getEngine().buildUpon();
        final MetadataManager component = getComponent();
        final MetadataBridge metadata = new MetadataBridge(component);
        if (arguments != null) {
            final Content content = ((StorytellingArguments) arguments).getContent();
            // The fit strategy is overridden only for a non-empty name; otherwise the one from the
            // subclass config stays.
            if (!TextUtils.isEmpty(content.getContentsFitStrategy())) {
                builder.setContentFitStrategy(ContentFitStrategies.forName(content.getContentsFitStrategy()));
            }
            metadata.putMetadata("page_id", content.getId());
            metadata.putMetadata("page_alias", content.getAlias());
            metadata.putMetadata("page_title", BundleUtils.toText(content.getTitles()));
            metadata.putMetadata("page_index", String.valueOf(content.getPageIndex()));
            metadata.putMetadata("page_filename", Uri.parse(content.getTargetUrl()).getLastPathSegment());
        }
        final Intent intent = getActivity().getIntent();
        final Bundle contentMetadata = intent.getBundleExtra("EXTRA_CONTENT_METADATA");
        if (contentMetadata != null) {
            // Intent metadata is added after the page values and read with getString, so a
            // non-string entry in the extra arrives as null.
            for (String key : contentMetadata.keySet()) {
                metadata.putMetadata(key, contentMetadata.getString(key));
            }
        }
        builder.addScriptResource(R.raw.purple_app_js_interface);
        // Every view gets the same MetadataBridge holding the values gathered above, while _app
        // and _state get a new object per call.
        builder.addJavascriptInterface("_metadata", view -> metadata);
        builder.addJavascriptInterface("_app", AppJavaScriptInterface::new);
        builder.addJavascriptInterface("_state", view -> new StateBridge(getContext()));
        builder.setRootViewId(R.id.container_scrim_inset);
        return builder.build();
    }

    /**
     * Overrides {@link StorytellingFragment2#getEntryPointUrl()} in order to hand over a specific HTML entry point.
     *
     * @return the URL of the content's HTML entry point or null if there is no content
     * @see StorytellingFragment2#getEntryPointUrl()
     * @see #createConfig()
     */
    @Override
    protected String getEntryPointUrl() {
        if (arguments != null && ((StorytellingArguments) arguments).getContent() != null) {
            // The target URL is normalized before it is handed to the engine as the entry point.
            return UrlUtils.normalizeUrl(((StorytellingArguments) arguments).getContent().getTargetUrl());
        }
        return null;
    }

    /**
     * Overrides super class to use own {@link Arguments} class which defines
     * method to determine loading indicator presence.
     *
     * @return true if a loading indicator widget should be displayed, false otherwise
     */
    @Override
    protected boolean hasLoadingIndicator() {
        // Casts without a null check, so arguments must already be set when the base class asks.
        return ((StorytellingArguments) arguments).isLoadingIndicator();
    }


    /**
     * Brings the preview overlay to front to always display
     * it above the {@link StorytellingEngine2} view.
     */
    @Override
    protected void onEngineAttached() {
        super.onEngineAttached();
        if (overlayView != null) {
            // Raises the overlay above the engine view attached after it, so the preview offer
            // stays visible.
            overlayView.bringToFront();
        }

        // Notify the fragment's parent that the content is attached.
        if (getParentFragment() instanceof StorytellingHostListener) {
            ((StorytellingHostListener) getParentFragment()).onStorytellingAttached(this);
        }
    }

    /**
     * Overrides super class in order to show a snack bar message.
     */
    @Override
    protected void showError() {
        super.showError();
        final View view = getView();
        final FragmentActivity activity = getActivity();
        if (view != null && activity != null) {
            // The snackbar stays until the user taps OK, which finishes the activity captured when
            // the error was shown.
            Snackbar.make(view, R.string.storytelling_error_message, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.WHITE)
                    .setAction(android.R.string.ok, clickedView -> activity.finish())
                    .show();
        }
    }

    /**
     * Sends a {@link Slot Slot}
     * event to notify about opened page.
     *
     * @param storytellingEngine {@inheritDoc}
     */
    @Override
    public void onLoaded(StorytellingEngine2 storytellingEngine) {
        super.onLoaded(storytellingEngine);

        // Posts the page index as a Slot before any recoloring, so listeners learn of the opened
        // page first.
        getEventBus().post(new Slot(((StorytellingArguments) arguments).getContent().getPageIndex()));
        final ImageStyle contentStyle = storytellingEngine.getDocument().getRoot().getStyle();
        if (contentStyle != null) {
            final int color = DrawableTintHelper.parseColor(contentStyle.getBackgroundColor());
            // A transparent parse result keeps the color set from the arguments in onCreateView.
            if (color != Color.TRANSPARENT) {
                container.setBackgroundColor(color);
            }
        }
        // Called last, once the Slot event and the background color are in place.
        onContentReady();
    }

    /**
     * {@inheritDoc}
     * <p>
     * <p class="note">app-purple:</p>
     * Sends an {@link ContentOpenFailedEvent
     * a custom event} to notify about opening errors.
     */
    @Override
    public void onError(String errorCode, Exception exception) {
        super.onError(errorCode, exception);
        // Posted after the base class has handled the error.
        getEventBus().post(new ContentOpenFailedEvent());
    }

    /**
     * In test mode release builds, gathers the engine's {@link StorytellingLog} messages
     * for two seconds and shows them in a dialog.
     *
     * @param storytellingEngine the engine to be started
     */
    @Override
    public void onStart(StorytellingEngine2 storytellingEngine) {
        super.onStart(storytellingEngine);
        LOG.debug("onStart[storytellingEngine={}]", storytellingEngine);

        // Both values come from resources, so the dialog path depends on build flavor and mode
        // settings, not on runtime state.
        final boolean releaseBuild = !getResources().getBoolean(R.bool.debug_build);
        final String mode = getResources().getString(R.string.mode);
        final boolean modeTest = "test".equalsIgnoreCase(mode);
        // compareAndSet runs first, so the flag is set even outside test-mode release builds,
        // where onPause, with no subscription, never clears it again.
        if (logRequested.compareAndSet(false, true) && modeTest && releaseBuild) {

            // Drops any earlier collection before a new one is started.
            if (subscription != null) {
                subscription.dispose();
                subscription = null;
            }

            final StorytellingLog log = storytellingEngine.getLog();

            // Messages already in the log are emitted first, merged with new ones from a listener
            // that exists only while subscribed.
            subscription = Observable.fromIterable(log.getMessages())
                    .mergeWith(Observable.create(emitter -> {
                        final StorytellingLog.Listener logListener = EmitterLogListener.create(emitter);
                        // The cancel action is registered before the listener is added, so
                        // disposing the subscription always removes it from the log.
                        emitter.setCancellable(() -> log.removeListener(logListener));
                        log.addListener(logListener);
                    }))
                    .buffer(2 * 1000, TimeUnit.MILLISECONDS)
                    .take(1)
                    .filter(messages -> !messages.isEmpty())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            BaseStorytellingFragment2.this::showMissingFontsDialog,
                            e -> LOG.warn("Could not gather log messages: {}", e.getMessage(), e),
                            () -> subscription = null);
        }
    }

    @Override
    public void onStageChanged(StageWidget widget) {
        // Wraps the widget in a StageHolder so bus subscribers receive it as an event.
        getEventBus().post(new StageHolder(widget));
    }

    @Override
    public void onSceneChanged(SceneWidget sceneWidget) {
        // Wraps the widget in a SceneHolder for the bus, like stage changes.
        getEventBus().post(new SceneHolder(sceneWidget));
    }

    @Override
    public void onPause(StorytellingEngine2 engine) {
        LOG.debug("onPause[storytellingEngine={}]", engine);
        super.onPause(engine);
        if (subscription != null) {
            // Clears the flag only when a collection was pending, so the next onStart starts a
            // fresh one.
            logRequested.set(false);
            subscription.dispose();
            subscription = null;
        }
    }

    /**
     * Posts the action to the event bus if it is trackable.
     *
     * @param action {@inheritDoc}
     */
    @Override
    public void onAction(StorytellingAction action) {
        // Only trackable actions reach the bus, but every action is still passed to the base
        // class.
        if (action.isTrackable()) {
            getEventBus().post(action);
        }
        super.onAction(action);
    }

    protected abstract StorytellingConfig getEngine();

    protected abstract MetadataManager getComponent();

    protected abstract EventBus getEventBus();

    /**
     * Left empty, so nothing runs on prepare at this level.
     */
    @Override
    protected void onPrepare(Bundle bundle) {
    }


    public Content getContent() {
        // Before arguments exist, parses the raw fragment argument bundle into a new
        // StorytellingArguments on each call.
        return arguments == null ? new StorytellingArguments(getArguments()).getContent() : ((StorytellingArguments) arguments).getContent();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it, so the transition from invisible to visible can be
        // detected below.
        final boolean previousIsVisibleToUser = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        // visibilityHandler comes from the base class and is told of every hint change, not only
        // transitions.
        if (visibilityHandler != null) {
            if (isVisibleToUser) {
                visibilityHandler.onVisible();
            } else {
                visibilityHandler.onInvisible();
            }
        }

        // to control visibility of overlay
        final boolean isPreviewContent = arguments != null && ((StorytellingArguments) arguments).getContent().isPreviewContent();
        // Re-shows the overlay only on a change from invisible to visible for preview content, so
        // Cancel hides it until the page is shown again.
        if (!previousIsVisibleToUser && isVisibleToUser && isPreviewContent) {
            if (overlayView != null) {
                overlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addPreviewOverlay(LayoutInflater inflater, ViewGroup view) {
        final Intent intent = getActivity().getIntent();
        // A true EXTRA_PURCHASED_CONTENT extra switches message and button from purchase to
        // download.
        final boolean purchased = intent.getBooleanExtra("EXTRA_PURCHASED_CONTENT", false);

        // inflate overlay
        final View overlay = inflater.inflate(R.layout.inc_content_preview_suggestion_overlay, view, false);

        // set text
        final TextView messageView = (TextView) ViewUtils.findView(overlay, R.id.txt_message);
        messageView.setText(purchased ? R.string.download_suggestion_message : R.string.purchase_suggestion_message);

        // set up buttons
        final Button cancelButton = (Button) ViewUtils.findView(overlay, R.id.btn_cancel);
        cancelButton.setOnClickListener(v -> {
            // Cancel only hides the overlay; nothing is posted.
            overlay.setVisibility(View.GONE);
        });

        final Button proceedButton = (Button) ViewUtils.findView(overlay, R.id.btn_proceed);
        proceedButton.setText(purchased ? R.string.download : R.string.purchase);
        proceedButton.setOnClickListener(v -> {
            // post the purchase or download request
            final EventBus eventBus = getEventBus();
            // The same Placeholder event is posted for purchase and download; it carries no data.
            eventBus.post(new Placeholder());
        });

        // add overlay on top
        view.addView(overlay);
        // Kept so onEngineAttached and setUserVisibleHint can raise or re-show the overlay.
        overlayView = overlay;
    }

    /**
     * Maps a log message to its text for the dialog; a null message maps to null, which the joiner
     * drops.
     */
    static class LogMessageToText implements Function<LogMessage, String> {

        @Override
        public String apply(LogMessage logMessage) {
            return messageText(logMessage);
        }

        public String messageText(LogMessage input) {
            return input == null ? null : input.getMessage();
        }

    }

    private void showMissingFontsDialog(List<LogMessage> messages) {

        // Puts "\n- " between texts, e.g. texts a and b give "a\n- b", so the first entry gets no
        // dash from the joiner.
        final String bulletPoints = Joiner.on("\n- ").skipNulls().join(com.google.common.collect.Iterables.transform(messages, new LogMessageToText()));
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.missing_fonts_dialog_message_android, bulletPoints))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Walks up the parent chain recursively and returns the nearest ancestor that implements
     * PromoCallbacks, or null once a fragment has no parent.
     */
    public static PromoFragment.PromoCallbacks findKioskParent(Fragment fragment) {
        final Fragment parent = fragment.getParentFragment();
        if (parent == null) {
            return null;
        }
        if (parent instanceof PromoFragment.PromoCallbacks) {
            return (PromoFragment.PromoCallbacks) parent;
        }
        return findKioskParent(parent);
    }
}
