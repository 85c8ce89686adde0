/*
 * Reads one stylesheet file from the bundle lazily on the first getRule call, parses it into a map
 * from selector to declarations, and answers later calls from that map. Parsing is a regex scan:
 * comments are stripped, and each "selectors { declarations }" block is split on commas and
 * semicolons. Later rules add to the same selector or override its earlier values.
 */
package com.raltalor.purple.storytellingengine.android.service;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules of the bundle's text stylesheet: selector to declarations ("color" to "#333", ...). */
public class StylesheetRuleService {

    /**
     * Group 1 is the selector text before a brace; group 2 runs only up to the first closing
     * brace.
     */
    private static final Pattern RULE = Pattern.compile("([^{}]+)\\{([^}]*)\\}");

    private final StorytellingContent content;
    private final String stylesheet;
    private Map<String, Map<String, String>> rules;

    public StylesheetRuleService(StorytellingContent content, String stylesheet) {
        this.content = content;
        this.stylesheet = stylesheet;
    }

    /** The declarations for a selector; empty if the stylesheet has none. */
    public synchronized Map<String, String> getRule(String selector) {
        // Parsed once. A missing or unreadable stylesheet parses to no rules, and getRule then
        // returns the empty map for every selector.
        if (rules == null) {
            rules = parse(read());
        }
        Map<String, String> rule = rules.get(selector);
        return rule != null ? rule : Collections.<String, String>emptyMap();
    }

    private String read() {
        if (stylesheet == null || content == null || !content.exists(stylesheet)) {
            return "";
        }
        try (InputStream in = content.openStream(stylesheet)) {
            return IOUtils.toString(in, Charset.forName("UTF-8"));
        } catch (IOException e) {
            return "";
        }
    }

    static Map<String, Map<String, String>> parse(String css) {
        Map<String, Map<String, String>> parsed = new LinkedHashMap<>();
        // Comments are removed first, across lines thanks to (?s), so braces or colons inside them
        // cannot form rules.
        Matcher matcher = RULE.matcher(css.replaceAll("(?s)/\\*.*?\\*/", ""));
        while (matcher.find()) {
            Map<String, String> declarations = new LinkedHashMap<>();
            for (String declaration : matcher.group(2).split(";")) {
                int colon = declaration.indexOf(':');
                // colon > 0 drops parts with no name, such as the empty piece after a trailing
                // semicolon. Names are lower-cased and values only trimmed, and everything after
                // the first colon stays in the value.
                if (colon > 0) {
                    declarations.put(declaration.substring(0, colon).trim().toLowerCase(),
                            declaration.substring(colon + 1).trim());
                }
            }
            for (String selector : matcher.group(1).split(",")) {
                // Example: "h1, h2 { color: red }" followed by "h2 { color: blue }" gives h1 red
                // and h2 blue, since putAll overwrites. Selectors are trimmed but keep their case,
                // so getRule needs an exact match.
                parsed.computeIfAbsent(selector.trim(), key -> new LinkedHashMap<>()).putAll(declarations);
            }
        }
        return parsed;
    }
}
