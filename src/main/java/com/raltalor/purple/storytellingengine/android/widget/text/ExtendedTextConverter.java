/*
 * Builds on the base HTML conversion by copying its result into a SpannableStringBuilder. It then
 * lays up to three spans over the whole text, taken from the stylesheet's "body" rule: colour,
 * font size and font family. Each span runs from 0 to the text's length and is inclusive at both
 * ends, so text later inserted at either edge takes the style too.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.service.ResourceProvider;
import com.raltalor.purple.storytellingengine.android.service.StylesheetRuleService;
import com.raltalor.purple.storytellingengine.android.util.ColorUtils;

import java.util.Map;

/** Like {@link SimpleTextConverter}, then gives the whole text the stylesheet's "body" colour, size and font. */
public class ExtendedTextConverter extends SimpleTextConverter {

    public ExtendedTextConverter(EngineLifecycle engine, ResourceProvider resourceProvider,
            StylesheetRuleService ruleService, StorytellingConfig config) {
        super(engine, resourceProvider, ruleService);
    }

    @Override
    public CharSequence convert(String text) {
        SpannableStringBuilder styled = new SpannableStringBuilder(super.convert(text));
        // getRule must not return null here. A rule that lacks a key simply adds no span for it.
        Map<String, String> body = ruleService.getRule("body");
        int end = styled.length();
        if (body.containsKey("color")) {
            styled.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(body.get("color"))), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        String size = body.get("font-size");
        // Only bare integers, or integers followed by px, pass: "16px" becomes 16, while "1.5em"
        // or "16pt" are ignored. The true argument makes the span measure the size in dp.
        if (size != null && size.matches("\\d+(px)?")) {
            styled.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size.replace("px", "")), true), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        String family = body.get("font-family");
        // Quotes are stripped, so the CSS value 'Open Sans' looks up Open Sans. When getFont
        // returns null, no typeface span is added.
        Typeface typeface = family != null ? resourceProvider.getFont(family.replace("\"", "").replace("'", "").trim()) : null;
        if (typeface != null) {
            styled.setSpan(new TypefaceSpan(typeface), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return styled;
    }
}
