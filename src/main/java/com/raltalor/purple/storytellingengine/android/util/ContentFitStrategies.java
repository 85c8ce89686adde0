package com.raltalor.purple.storytellingengine.android.util;

import com.raltalor.purple.storytellingengine.android.fit.ChannelContentFitStrategy;
import com.raltalor.purple.storytellingengine.android.fit.ContentFitStrategy;

/** The fit strategies by name: "width" fills the width, anything else fits the page inside the view. */
public final class ContentFitStrategies {

    private ContentFitStrategies() {
    }

    public static ContentFitStrategy forName(String name) {
        if ("width".equalsIgnoreCase(name)) {
            return new ChannelContentFitStrategy();
        }
        return (viewWidth, viewHeight, pageWidth, pageHeight) -> pageWidth > 0 && pageHeight > 0
                ? Math.min((float) viewWidth / pageWidth, (float) viewHeight / pageHeight) : 1f;
    }
}
