/*
 * Converts a frame's HTML into a Spanned using Android's legacy HTML mode, fetching each img
 * source through the resource provider. The engine and rule service are kept for subclasses, such
 * as the extended converter that adds body styles.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.text.Html;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.service.ResourceProvider;
import com.raltalor.purple.storytellingengine.android.service.StylesheetRuleService;

/** Turns a text frame's HTML into styled text, with the bundle's images. */
public class SimpleTextConverter {

    protected final EngineLifecycle engine;
    protected final ResourceProvider resourceProvider;
    protected final StylesheetRuleService ruleService;

    public SimpleTextConverter(EngineLifecycle engine, ResourceProvider resourceProvider, StylesheetRuleService ruleService) {
        this.engine = engine;
        this.resourceProvider = resourceProvider;
        this.ruleService = ruleService;
    }

    public CharSequence convert(String text) {
        // The method reference acts as the ImageGetter and is called with each img tag's src. No
        // tag handler is passed, so Html's defaults decide what happens to unknown tags.
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY, resourceProvider::getImage, null);
    }
}
