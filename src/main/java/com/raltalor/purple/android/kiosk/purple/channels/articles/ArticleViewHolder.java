/*
 * Shows one issue as a grid card with a thumbnail, title, headline and gradient overlay, and posts
 * an IssueSelectedEvent for that issue when tapped. Subclasses fill the protected style fields in
 * applyStyle. The constructor calls applyStyle once, then reads those fields to set the grid span,
 * aspect ratio, gradient, fonts, colours and text sizes. bind loads a placeholder drawable off the
 * main thread and, when a thumbnail URL exists, passes it to Glide as the placeholder, fallback
 * and error image; rebinding and unbind cancel pending loads.
 */
package com.raltalor.purple.android.kiosk.purple.channels.articles;

import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.view.AspectRatioFrameLayout;
import com.raltalor.purple.android.commons.view.PercentageCropImageView;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.purple.channels.ChannelLayoutConfig;
import com.raltalor.purple.android.kiosk.purple.channels.PlaceholderDrawableLoader;
import com.raltalor.purple.android.kiosk.purple.channels.IssueSelectedEvent;
import com.raltalor.purple.android.kiosk.purple.channels.MirrorGradientFactory;
import com.raltalor.purple.android.kiosk.purple.model.entity.ContentItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import de.psdev.asyncotto.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.lucasr.twowayview.widget.StaggeredGridLayoutManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private static final Logger LOG = LoggerFactory.getLogger(ArticleViewHolder.class);
    protected final EventBus eventBus;
    protected final TextView titleView;
    protected final TextView headlineView;
    protected final PercentageCropImageView thumbnailView;
    protected final View gradientView;
    protected final float textScale;
    protected final int maxColumns;
    protected final ChannelLayoutConfig layoutConfig;
    private final PlaceholderDrawableLoader placeholderDrawableManager;
    private final RequestManager glide;
    protected final HttpConfig requestUrlBuilder;
    /**
     * The fields from here to thumbnailType are filled in applyStyle and read by the constructor
     * and bind; any field a subclass leaves unset keeps its Java default.
     */
    protected String titleFontFamily;
    protected String headlineFontFamily;
    protected int titleMaxLines;
    protected int headlineMaxLines;
    protected int backgroundColor;
    protected int titleColor;
    protected int headlineColor;
    protected float gradientStartXRatio;
    protected float gradientStartYRatio;
    protected float gradientRadiusRatio;
    protected int headlineTextSize;
    protected int titleTextSize;
    protected int thumbnailWidth;
    protected int thumbnailHeight;
    protected int columnSpan;
    protected String thumbnailType;

    /**
     * Set by bind and posted on click; it stays null until the first bind.
     */
    private Issue issue;
    /**
     * The in-flight placeholder load for the current binding, disposed before a rebind and on
     * unbind.
     */
    private Disposable thumbnailSubscription;

    public ArticleViewHolder(
            View view,
            HttpConfig requestUrlBuilder,
            EventBus eventBus,
            FontLoader appResourcesManager,
            ChannelLayoutConfig layoutConfig,
            float textScale,
            int maxColumns,
            PlaceholderDrawableLoader placeholderDrawableManager) {
        super(view);

        this.glide = Glide.with(view);
        this.eventBus = eventBus;
        this.layoutConfig = layoutConfig;
        this.textScale = textScale;
        this.maxColumns = maxColumns;
        this.placeholderDrawableManager = placeholderDrawableManager;

        view.setOnClickListener(this);
        this.requestUrlBuilder = requestUrlBuilder;
        this.thumbnailView = (PercentageCropImageView) ViewUtils.findView(view, R.id.img_article_thumbnail);
        this.thumbnailView.setCropYCenterOffsetPct(0.5f);
        this.thumbnailView.setCropXCenterOffsetPct(0.5f);
        this.titleView = (TextView) ViewUtils.findView(view, R.id.txt_article_title);
        this.headlineView = (TextView) ViewUtils.findView(view, R.id.txt_article_headline);
        this.gradientView = ViewUtils.findView(view, R.id.img_article_gradient);

        // Runs after layoutConfig and itemView are set, since subclasses read both, and before the
        // code below that reads the style fields. Subclass constructors and field initialisers
        // have not run yet, so applyStyle can use only the state set above. The item view must
        // also have staggered-grid layout params and be an AspectRatioFrameLayout, or the casts
        // below throw ClassCastException.
        applyStyle();

        ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).span = columnSpan;

        ((AspectRatioFrameLayout) view).setAspectRatio(thumbnailWidth, thumbnailHeight);

        // Both gradient colours come from backgroundColor, scaled by the two ratios that
        // subclasses load from their alpha start and end config; the third ratio comes from their
        // gradient height.
        final int gradientStartColor = DrawableTintHelper.scaleColor(backgroundColor, gradientStartXRatio);
        final int gradientEndColor = DrawableTintHelper.scaleColor(backgroundColor, gradientStartYRatio);
        final MirrorGradientFactory shaderFactory = new MirrorGradientFactory(gradientStartColor, gradientEndColor, gradientRadiusRatio);
        final PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        paintDrawable.setShaderFactory(shaderFactory);
        gradientView.setBackground(paintDrawable);

        final Typeface titleTypeface = appResourcesManager.loadTypeface(titleFontFamily);
        // A null typeface leaves the view's current typeface in place.
        if (titleTypeface != null) {
            titleView.setTypeface(titleTypeface);
        }
        titleView.setTextColor(titleColor);
        titleView.setMaxLines(titleMaxLines);
        // Sizes are in scaled pixels; for example, a titleTextSize of 18 with a textScale of 1.5
        // gives 27.
        titleView.setTextSize(titleTextSize * textScale);

        final Typeface headlineTypeface = appResourcesManager.loadTypeface(headlineFontFamily);
        if (headlineTypeface != null) {
            headlineView.setTypeface(headlineTypeface);
        }
        headlineView.setTextColor(headlineColor);
        headlineView.setMaxLines(headlineMaxLines);
        headlineView.setTextSize(headlineTextSize * textScale);
    }

    protected abstract void applyStyle();

    @Override
    public void onClick(View v) {
        // Posts whichever issue was bound last, or null if none has been bound.
        eventBus.post(new IssueSelectedEvent(issue));
    }

    public void bind(final Issue issue) {
        this.issue = issue;

        String thumbnailUrl = issue.getThumbnailUrl();
        // The first thumbnail whose kind equals thumbnailType replaces the issue's default URL;
        // with no match, or an empty list, the default stays. thumbnailType must be non-null here,
        // because equals is called on it.
        for (final ContentItem item : issue.getThumbnails()) {
            if (thumbnailType.equals(item.getKind())) {
                thumbnailUrl = item.getUrl();
                break;
            }
        }

        // Disposing the previous load keeps a late placeholder for an earlier issue from landing
        // in this recycled view.
        if (thumbnailSubscription != null) {
            thumbnailSubscription.dispose();
            thumbnailSubscription = null;
        }

        if (TextUtils.isEmpty(thumbnailUrl)) {
            LOG.debug("No thumbnail url for issue {}", issue);
            thumbnailSubscription = placeholderDrawableManager.loadPlaceholder(itemView.getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(thumbnailView::setImageDrawable, throwable -> LOG.warn("Could not set article thumbnail: {}", throwable.getMessage(), throwable));
            // Cancels any Glide load still aimed at the view from an earlier binding, so it cannot
            // overwrite the placeholder.
            glide.clear(thumbnailView);

        } else {
            final String url = thumbnailUrl;
            // The Glide request starts only after the placeholder arrives, because that drawable
            // serves as its placeholder, fallback and error image; if the placeholder fails, no
            // Glide request is made for this binding.
            thumbnailSubscription = placeholderDrawableManager.loadPlaceholder(itemView.getContext())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(drawable -> {
                        // The raw thumbnail URL goes through the HTTP config's builder before
                        // loading.
                        final String requestUrl = requestUrlBuilder.newUrlBuilder(url)
                                .build()
                                .toString();
                        glide.asDrawable()
                                .apply(RequestOptions.placeholderOf(drawable)
                                        .fallback(drawable)
                                        .error(drawable))
                                .load(requestUrl)
                                .into(thumbnailView);

                    }, throwable -> LOG.warn("Could not get placeholder drawable: {}", throwable.getMessage()));
        }

        // The text is set at once, so it shows before any image finishes loading.
        titleView.setText(issue.getDisplayName());
        headlineView.setText(issue.getDescription());
    }

    /**
     * Stops both the placeholder load and any Glide request, so a recycled holder keeps no pending
     * image work.
     */
    public void unbind() {
        if (thumbnailSubscription != null) {
            thumbnailSubscription.dispose();
            thumbnailSubscription = null;
        }
        glide.clear(thumbnailView);
    }
}
