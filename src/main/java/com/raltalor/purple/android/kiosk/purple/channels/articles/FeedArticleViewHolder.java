/*
 * Styles a regular one-column article card from the teaser entries of the channel layout config
 * and the feed article colour resources; the base constructor reads these values right after this
 * method returns.
 */
package com.raltalor.purple.android.kiosk.purple.channels.articles;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.raltalor.purple.android.app.FontLoader;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.http.HttpConfig;
import com.raltalor.purple.android.kiosk.purple.channels.ChannelLayoutConfig;
import com.raltalor.purple.android.kiosk.purple.channels.PlaceholderDrawableLoader;

import de.psdev.asyncotto.EventBus;

public class FeedArticleViewHolder extends ArticleViewHolder {

    public FeedArticleViewHolder(
            View view,
            HttpConfig requestUrlBuilder,
            EventBus eventBus,
            FontLoader appResourcesManager,
            ChannelLayoutConfig layoutConfig,
            float textScale,
            int maxColumns,
            PlaceholderDrawableLoader placeholderDrawableManager) {
        super(view, requestUrlBuilder, eventBus, appResourcesManager, layoutConfig, textScale, maxColumns, placeholderDrawableManager);
    }

    @Override
    protected void applyStyle() {
        final Context context = itemView.getContext();
        // The colours come from resources, not from the layout config.
        backgroundColor = ContextCompat.getColor(context, R.color.kiosk_channel_feed_article_info_background_color);
        titleColor = ContextCompat.getColor(context, R.color.kiosk_channel_feed_article_info_title_color);
        headlineColor = ContextCompat.getColor(context, R.color.kiosk_channel_feed_article_info_headline_color);

        titleFontFamily = layoutConfig.teaserTitleFont;
        headlineFontFamily = layoutConfig.teaserHeadlineFont;

        titleMaxLines = layoutConfig.teaserTitleMaxLines;
        headlineMaxLines = layoutConfig.teaserHeadlineMaxLines;

        // The teaser alpha start and end values feed the two gradient colour ratios, and the
        // teaser gradient height feeds the radius ratio, whatever the field names suggest.
        gradientStartXRatio = layoutConfig.teaserGradientAlphaStart;
        gradientStartYRatio = layoutConfig.teaserGradientAlphaEnd;
        gradientRadiusRatio = layoutConfig.teaserGradientHeight;

        titleTextSize = layoutConfig.teaserTitleFontSize;
        headlineTextSize = layoutConfig.teaserHeadlineFontSize;

        // The card's aspect ratio is the teaser width to height; for example, 300 by 200 gives
        // 3:2.
        thumbnailWidth = layoutConfig.teaserWidth;
        thumbnailHeight = layoutConfig.teaserHeight;
        // A regular card always takes one grid column.
        columnSpan = 1;

        // Selects the thumbnail kind that bind looks for in the issue's thumbnail list.
        thumbnailType = layoutConfig.teaserThumbnailKind;
    }
}
