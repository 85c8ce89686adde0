/*
 * Shows a text frame in a custom document view. setupView configures layout parameters, shadow and
 * scrolling from the model. loadContent converts the frame's text to styled text on a background
 * scheduler and hands the result to the view on the main thread. Scroll position is saved as a
 * fraction of the measured layout height and restored from that fraction. A restore requested at
 * load time is kept in savedState and replayed in onFinish, once the view reports that the
 * converted text is laid out; onFinish is also where the widget moves from LOADING to READY.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bluejamesbond.text.DocumentView;
import com.bluejamesbond.text.IDocumentLayout;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.ThreadProvider;
import com.raltalor.purple.storytellingengine.android.service.ResourceProvider;
import com.raltalor.purple.storytellingengine.android.service.StylesheetRuleService;
import com.raltalor.purple.storytellingengine.android.util.VersionUtils;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.Version;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.ScrollingOptions;
import com.raltalor.purple.storytellingengine.android.widget.style.ImageStyle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextWidget extends BaseWidget implements DocumentView.ILayoutProgressListener {

    private static final Logger logger = LoggerFactory.getLogger(TextWidget.class);

    /**
     * Field initializers run after the superclass constructor returns, so engine is already set
     * when the thread provider is fetched.
     */
    private final ThreadProvider executor = engine.getThreadProvider();

    /**
     * Handle on the running conversion. doFinally clears it when the conversion ends, and
     * unloadContent disposes it so a late result is not applied after unloading.
     */
    @Nullable
    private Disposable conversionDisposable;

    /**
     * One offset tracker per output part of the frame, appended in loadContent.
     */
    private final List<TextContentOffset> contentOffsets = new ArrayList<>();
    /**
     * Set true only once converted text has reached the view; onFinish ignores layout completions
     * until then.
     */
    private boolean textConverted;

    /**
     * Widget state captured at load time, replayed once in onFinish and then dropped.
     */
    @Nullable
    private PageState savedState;

    /**
     * True only while restoreState applies saved values; exposed through isRestoring.
     */
    private boolean restoring;

    /**
     * Constructs a text widget.
     *
     * @param storytellingEngine The storytelling engine this widget belongs to.
     * @param textFrame          The data model for this widget.
     * @param controller         The controller used to manage the widgets.
     */
    public TextWidget(@NonNull EngineLifecycle storytellingEngine, @NonNull TextFrame textFrame,
                       @NonNull AbstractWidgetController<? extends WidgetModel, ? extends View> controller) {
        super(storytellingEngine, textFrame, controller);
    }

    @Override
    @NonNull
    protected View createView(@NonNull ViewGroup container) {
        return createTextView(container);
    }

    @NonNull
    protected StorytellingTextView createTextView(@NonNull ViewGroup container) {
        Context storytellingContext = engine.getContext();
        return new StorytellingTextView(storytellingContext, this);
    }

    @Override
    protected void setupView(@NonNull View view, @NonNull ViewGroup container) {
        super.setupView(view, container);

        StorytellingTextView textView = (StorytellingTextView) view;

        // Text measuring runs on a named executor taken from the engine's thread provider.
        textView.setMeasureTaskExecutor(executor.getExecutor("TextMeasureThread"));

        Version sdkVersion = VersionUtils.getSdkVersion(model);

        IDocumentLayout.LayoutParams documentLayoutParams = textView.getDocumentLayoutParams();
        // Fixed rendering settings applied to every text frame; only hyphenation comes from the
        // model.
        documentLayoutParams.setAntialias(true);
        documentLayoutParams.setTextSubPixel(true);
        documentLayoutParams.setWordSpacingMultiplier(0.3f);
        documentLayoutParams.setHyphenated(((TextFrame) model).isHyphenated());
        ImageStyle imageStyle = ((TextFrame) model).getStyle();

        // If the style's color is transparent or missing and its shadow is enabled,
        // the shadow is drawn on the text instead of the view.
        if (imageStyle != null) {
            String shadowColorString = imageStyle.getColor();
            // A missing or empty style color counts as transparent; otherwise the string is
            // parsed.
            int shadowColor = TextUtils.isEmpty(shadowColorString) ? Color.TRANSPARENT : com.raltalor.purple.storytellingengine.android.util.ColorUtils.parseColor(shadowColorString);
            // Only a fully transparent color (alpha 0) moves the shadow onto the text; a visible
            // color leaves the view untouched here.
            boolean shadowEnabledByColor = Color.alpha(shadowColor) == 0;
            if (shadowEnabledByColor) {
                if (imageStyle.isShadowEnabled()) {
                    // Clear the view's background
                    ViewUtils.setBackground(view, (Drawable) null);

                    // Apply the style's shadow to the text
                    float blurRadius = imageStyle.getShadowRadius();
                    float shadowDX = imageStyle.getShadowOffsetX();
                    float shadowDY = imageStyle.getShadowOffsetY();
                    // Opacity is read as a 0 to 1 fraction and scaled to an alpha byte by
                    // truncation: 0.5 gives 127.
                    int alpha = (int) (imageStyle.getShadowOpacity() * 255);
                    int mixedShadowColor = ColorUtils.setAlphaComponent(com.raltalor.purple.storytellingengine.android.util.ColorUtils.parseColor(imageStyle.getShadowColor()), alpha);
                    // The blur radius is clamped to at least 1, so a radius of 0 or less still
                    // draws a 1-pixel blur.
                    documentLayoutParams.setShadowLayer(Math.max(1, blurRadius), shadowDX, shadowDY, mixedShadowColor);
                }
            }
        }
        textView.setOnLayoutProgressListener(this);

        textView.setCacheConfig(DocumentView.CacheConfig.NO_CACHE);
        textView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        textView.setVerticalFadingEdgeEnabled(((TextFrame) model).isVerticalFadingEdgeEnabled());

        // Enable scrolling if the frame scrolls along Y, or if it has no scrolling options
        // and its SDK version is older than 1.2.0
        ScrollingOptions scrollingOptions = ((TextFrame) model).getScrollingOptions();
        boolean scrollingOptionsDefined = scrollingOptions != null;
        // Example: a frame without scrolling options at SDK 1.1.0 is forced to scroll vertically,
        // while the same frame at 1.2.0 or later is not.
        boolean forceScrollingY = !(scrollingOptionsDefined) && sdkVersion.compareWith("1.2.0") < 0;
        boolean enableScrollingY = scrollingOptionsDefined && scrollingOptions.getScrollingDirection() == ScrollingOptions.ScrollingDirection.Y;
        // Scrolling is only ever switched on here; when neither case applies, the view keeps its
        // default setting.
        if (forceScrollingY || enableScrollingY) {
            textView.setScrollingEnabled(true);
        }
    }

    @Override
    public void destroy() {
        // The listener is detached before the base teardown so the view stops calling onFinish on
        // this widget.
        if (view != null) {
            ((StorytellingTextView) view).setOnLayoutProgressListener(null);
        }
        super.destroy();
    }

    @Override
    protected void loadContent(@Nullable PageState pageState,
                         @Nullable AbstractWidgetController.LoadCallback callback) {
        // Kept for onFinish, because the layout height that the saved scroll fraction is
        // multiplied by is known only once the converted text has been laid out.
        savedState = pageState != null ? pageState.getWidgetState(((TextFrame) getModel()).getId()) : null;

        if (view != null) {
            // The callable runs on the named conversion scheduler and the result is observed on
            // the main thread, where the view is updated; doFinally clears the handle after
            // success, error or disposal.
            conversionDisposable = Single.<CharSequence>fromCallable(() -> {
                // After engine destruction the callable returns an empty string instead of
                // converting, and that empty text is still set on the view.
                if (engine.isDestroyed()) {
                    logger.debug("mStorytellingEngine is destroyed");
                    return "";
                }

                StylesheetRuleService ruleService = (StylesheetRuleService) engine.getService("stylesheetRuleService");
                ResourceProvider resourceProvider = (ResourceProvider) engine.getService("resourceProvider");
                StorytellingConfig storytellingConfig = engine.getConfig();
                // The config picks the extended or the simple converter; characters matching
                // IGNORED_CHARACTERS are stripped with a regular expression before either one
                // converts the text.
                return (storytellingConfig.isExtendedTextConversionEnabled()
                        ? new ExtendedTextConverter(engine, resourceProvider, ruleService, storytellingConfig)
                        : new SimpleTextConverter(engine, resourceProvider, ruleService))
                        .convert(((TextFrame) model).getText().replaceAll(TextPatterns.IGNORED_CHARACTERS, ""));
            }).subscribeOn(executor.getScheduler("TextConversionHandlerThread"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> conversionDisposable = null)
                    .subscribe((CharSequence charSequence) -> {
                        ((StorytellingTextView) view).setText(charSequence);
                        // This flag gates the state restore and the READY transition in onFinish.
                        textConverted = true;
                    }, e -> {
                        logger.warn("Could not convert text: {}", e.getMessage(), e);
                        // On failure the view keeps its previous text, and onFinish will not mark
                        // the widget ready.
                        textConverted = false;
                    });

            // Each load appends one offset tracker per part model of the frame.
            for (TextOutputModel part : ((TextFrame) model).getParts()) {
                contentOffsets.add(new TextContentOffset(part));
            }

            // This restore runs before conversion completes, so the layout height it scales by may
            // not yet reflect the new text; the same state is applied again in onFinish.
            if (pageState != null) {
                PageState widgetState = pageState.getWidgetState(((TextFrame) model).getId());
                if (widgetState != null) {
                    restoreState(widgetState);
                }
            }

            // The callback fires synchronously, before the asynchronous conversion delivers text,
            // and never fires when there is no view.
            if (callback != null) {
                callback.onLoaded();
            }
        }
    }

    @Override
    protected void unloadContent() {
        // Disposing stops a pending conversion, so its result never reaches the view reset below.
        if (conversionDisposable != null) {
            conversionDisposable.dispose();
            conversionDisposable = null;
        }

        if (view != null) {
            ((StorytellingTextView) view).reset();
        }
    }

    @Override
    public void saveState(@NonNull PageState pageState) {
        super.saveState(pageState);

        // Nothing is saved without a view or while the layout height is 0, which also avoids
        // dividing by zero.
        if (view != null) {
            IDocumentLayout layout = ((StorytellingTextView) view).getLayout();
            int height = layout.getMeasuredHeight();
            if (height > 0) {
                // Example: scrollY 600 in a layout 2000 high saves 0.3, so the position carries
                // over even if the height differs on restore.
                float scrollY = (float) ((StorytellingTextView) view).getScrollY() / height;
                pageState.putFloat("SCROLL_Y", scrollY);

                // The output id and the relative content offset are saved only when the view
                // reports a current scrolling output.
                String currentTextScrollingOutputId = ((StorytellingTextView) view).getCurrentTextScrollingOutputId();
                if (currentTextScrollingOutputId != null) {
                    pageState.putString("TextScrollytellingOutputId", currentTextScrollingOutputId);
                    float currentContentOffsetRel = ((StorytellingTextView) view).getCurrentContentOffsetRel();
                    pageState.putFloat("ContentOffsetRel", currentContentOffsetRel);
                }
            }
        }
    }

    @Override
    public void restoreState(@NonNull PageState pageState) {
        super.restoreState(pageState);

        if (view != null) {
            // Raised only for the duration of the scroll and offset updates below.
            restoring = true;
            IDocumentLayout layout = ((StorytellingTextView) view).getLayout();
            int height = layout.getMeasuredHeight();

            // Missing keys default to scroll 0, no output id and offset 0. A saved 0.3 with height
            // 2500 scrolls to 750, truncated to int.
            float scrollY = pageState.getFloat("SCROLL_Y", 0.0f);
            ((StorytellingTextView) view).scrollTo(0, (int) (scrollY * height));

            String textScrollytellingOutputId = pageState.getString("TextScrollytellingOutputId", null);
            ((StorytellingTextView) view).setCurrentTextScrollingOutputId(textScrollytellingOutputId);
            float contentOffsetRel = pageState.getFloat("ContentOffsetRel", 0.0f);
            ((StorytellingTextView) view).setCurrentContentOffsetRel(contentOffsetRel);
            restoring = false;
        }
    }

    @Override
    protected void onScaleChanged(float scale) {
        super.onScaleChanged(scale);

        if (view != null) {
            ImageStyle imageStyle = ((TextFrame) model).getStyle();
            if (imageStyle != null) {
                // Style padding is scaled and truncated: 10 at scale 1.5 gives 15, and 7 at scale
                // 0.5 gives 3.
                int paddingLeft = (int) (imageStyle.getPaddingLeft() * scale);
                int paddingTop = (int) (imageStyle.getPaddingTop() * scale);
                int paddingRight = (int) (imageStyle.getPaddingRight() * scale);
                int paddingBottom = (int) (imageStyle.getPaddingBottom() * scale);
                ((StorytellingTextView) view).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        }
    }

    @Override
    public void onStart() {
        // Nothing to do
    }

    @Override
    public void onProgressUpdate(float percent) {
        // Nothing to do
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onFinish() {
        // Only a layout finish that follows a successful conversion counts; earlier finishes
        // change nothing.
        if (textConverted && view != null) {
            // savedState is cleared after one use, so later layouts keep the current scroll
            // position.
            if (savedState != null) {
                restoreState(savedState);
                savedState = null;
            }

            // Only LOADING moves to READY; a widget in any other state is left as it is.
            if (getState() == WidgetState.LOADING) {
                setState(WidgetState.READY);
            }
        }
    }

    @Override
    public void onCancelled() {
        // Nothing to do
    }

    @NonNull
    public List<TextContentOffset> getContentOffsets() {
        // Read-only live view of the offsets created by loadContent.
        return Collections.unmodifiableList(contentOffsets);
    }

    public boolean isRestoring() {
        return restoring;
    }

    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }
}
