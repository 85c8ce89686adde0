/*
 * Styles the highlighted top card from the top-teaser entries of the layout config. In
 * multi-column layouts it sizes the card over several grid columns, and after each bind it
 * rescales the text to the columns actually available.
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
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import de.psdev.asyncotto.EventBus;

public class TopArticleViewHolder extends ArticleViewHolder {

    public TopArticleViewHolder(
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
        backgroundColor = ContextCompat.getColor(context, R.color.kiosk_channel_feed_top_article_info_background_color);
        titleColor = ContextCompat.getColor(context, R.color.kiosk_channel_feed_top_article_info_title_color);
        headlineColor = ContextCompat.getColor(context, R.color.kiosk_channel_feed_top_article_info_headline_color);

        titleFontFamily = layoutConfig.topTeaserTitleFont;
        headlineFontFamily = layoutConfig.topTeaserHeadlineFont;

        titleMaxLines = layoutConfig.topTeaserTitleMaxLines;
        headlineMaxLines = layoutConfig.topTeaserHeadlineMaxLines;

        gradientStartXRatio = layoutConfig.topTeaserGradientAlphaStart;
        gradientStartYRatio = layoutConfig.topTeaserGradientAlphaEnd;
        gradientRadiusRatio = layoutConfig.topTeaserGradientHeight;

        titleTextSize = layoutConfig.topTeaserTitleFontSize;
        headlineTextSize = layoutConfig.topTeaserHeadlineFontSize;

        // In multi-column mode the card covers spanX by spanY teaser cells, so a teaserWidth of
        // 300, a teaserHeight of 200 and spans of 2 and 2 give 600 by 400. In single-column mode
        // the width stays one teaser and the height is stretched, so a factor of 1.5 gives 300;
        // the int cast drops any fraction.
        if (layoutConfig.multiColumn) {
            thumbnailWidth = layoutConfig.teaserWidth * layoutConfig.topTeaserSpanX;
            thumbnailHeight = layoutConfig.teaserHeight * layoutConfig.topTeaserSpanY;
        } else {
            thumbnailWidth = layoutConfig.teaserWidth;
            thumbnailHeight = (int) (layoutConfig.teaserHeight * layoutConfig.topTeaserFactorY);
        }
        // The span is set from topTeaserSpanX in both branches.
        columnSpan = layoutConfig.topTeaserSpanX;

        thumbnailType = layoutConfig.topTeaserThumbnailKind;
    }

    @Override
    public void bind(Issue issue) {
        // The base bind runs first, so this only adjusts sizes that it and the constructor already
        // set; outside multi-column mode the constructor's sizes stand.
        super.bind(issue);

        // scale the text size by the number of columns actually shown
        if (layoutConfig.multiColumn) {
            final int containerColumns = Math.min(maxColumns, layoutConfig.topTeaserSpanX);
            final int subRowWidth = layoutConfig.teaserWidth;
            final int containerWidth = subRowWidth * layoutConfig.topTeaserSpanX;

            // This reduces to textScale times containerColumns over topTeaserSpanX. With
            // maxColumns 1, spanX 2 and textScale 1 the factor is 0.5, which halves a title size
            // of 20 to 10; once maxColumns reaches spanX, the factor equals textScale.
            final float unitFactor = containerColumns * (subRowWidth * textScale) / containerWidth;

            titleView.setTextSize(titleTextSize * unitFactor);
            headlineView.setTextSize(headlineTextSize * unitFactor);
        }
    }
}
