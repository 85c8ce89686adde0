/*
 * Holds one engine's settings in final fields built through the nested Builder. The Builder starts
 * from defaults: fit-inside scaling, the default resource loader, and otherwise false, zero or
 * null. Its setters chain, and build copies the current values into a new config, with the map and
 * list copied into unmodifiable collections so later builder changes do not reach a built config.
 * buildUpon goes the other way, filling a fresh Builder from a config so a host can add interfaces
 * or scripts and build again. Each constructed config gets its own random identifier.
 */
package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.fit.ContentFitStrategy;
import com.raltalor.purple.storytellingengine.android.resource.DefaultResourceLoader;
import com.raltalor.purple.storytellingengine.android.resource.ResourceLoader;
import com.raltalor.purple.storytellingengine.android.util.ContentFitStrategies;
import com.raltalor.purple.storytellingengine.android.widget.webview.JavascriptInterfaceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The settings of an engine: the content it reads, how pages fit, and what web views get injected. */
public class StorytellingConfig {

    private final StorytellingContent content;
    private final ContentFitStrategy contentFitStrategy;
    private final Map<String, JavascriptInterfaceFactory> javascriptInterfaces;
    private final List<Integer> scriptResourceIds;
    private final ScriptEngine scriptEngine;
    private final boolean lazyResourceLoadingEnabled;
    private final boolean preloadingEnabled;
    private final int rootViewId;
    private final String stylesheet;
    private final boolean extendedTextConversionEnabled;
    private final ResourceLoader resourceLoader;
    private final boolean debugMode;
    private final boolean cachingEnabled;
    /**
     * Drawn when the config is constructed and not copied by buildUpon, so a config rebuilt that
     * way gets a new identifier and is a separate key in AppServices.
     */
    private final String identifier = UUID.randomUUID().toString();

    private StorytellingConfig(Builder builder) {
        content = builder.content;
        contentFitStrategy = builder.contentFitStrategy;
        // Copying into a LinkedHashMap before wrapping keeps the order of registration and cuts
        // the link to the builder's map.
        javascriptInterfaces = Collections.unmodifiableMap(new LinkedHashMap<>(builder.javascriptInterfaces));
        // A copy as well, so resources added to the builder later are not seen here.
        scriptResourceIds = Collections.unmodifiableList(new ArrayList<>(builder.scriptResourceIds));
        scriptEngine = builder.scriptEngine;
        lazyResourceLoadingEnabled = builder.lazyResourceLoadingEnabled;
        preloadingEnabled = builder.preloadingEnabled;
        rootViewId = builder.rootViewId;
        stylesheet = builder.stylesheet;
        extendedTextConversionEnabled = builder.extendedTextConversionEnabled;
        resourceLoader = builder.resourceLoader;
        debugMode = builder.debugMode;
        cachingEnabled = builder.cachingEnabled;
    }

    /** A builder holding this config's values, for a host to add its own. */
    public Builder buildUpon() {
        Builder builder = new Builder();
        builder.content = content;
        builder.contentFitStrategy = contentFitStrategy;
        // The builder's own collections receive copies, so adding to the builder leaves this
        // config's map and list unchanged.
        builder.javascriptInterfaces.putAll(javascriptInterfaces);
        builder.scriptResourceIds.addAll(scriptResourceIds);
        builder.scriptEngine = scriptEngine;
        builder.lazyResourceLoadingEnabled = lazyResourceLoadingEnabled;
        builder.preloadingEnabled = preloadingEnabled;
        builder.rootViewId = rootViewId;
        builder.stylesheet = stylesheet;
        builder.extendedTextConversionEnabled = extendedTextConversionEnabled;
        builder.resourceLoader = resourceLoader;
        builder.debugMode = debugMode;
        builder.cachingEnabled = cachingEnabled;
        return builder;
    }

    /** Names this config, and the engine running it, in {@link AppServices}. */
    public String getIdentifier() {
        return identifier;
    }

    public StorytellingContent getContent() {
        return content;
    }

    public ContentFitStrategy getContentFitStrategy() {
        return contentFitStrategy;
    }

    public Map<String, JavascriptInterfaceFactory> getJavascriptInterfaces() {
        return javascriptInterfaces;
    }

    /** Raw JavaScript resources injected into every page a web view loads. */
    public List<Integer> getScriptResourceIds() {
        return scriptResourceIds;
    }

    public ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    public boolean isLazyResourceLoadingEnabled() {
        return lazyResourceLoadingEnabled;
    }

    /** Without preloading, web views load only while they are seen. */
    public boolean isLoadOnVisibility() {
        // Preloading is off by default, so a config built without setPreloadingEnabled(true) loads
        // web views only while they are seen.
        return !preloadingEnabled;
    }

    /** The view under which full-screen widgets are shown; 0 for the engine's own view. */
    public int getRootViewId() {
        return rootViewId;
    }

    /** The bundle path of the stylesheet for text widgets, or null. */
    public String getStylesheet() {
        return stylesheet;
    }

    /** Whether text widgets also apply the stylesheet's body style. */
    public boolean isExtendedTextConversionEnabled() {
        return extendedTextConversionEnabled;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    /** In debug mode the engine's web views can be inspected from a desktop browser. */
    public boolean isDebugMode() {
        return debugMode;
    }

    /** Whether decoded images are kept for reuse. */
    public boolean isCachingEnabled() {
        return cachingEnabled;
    }

    public static class Builder {

        private StorytellingContent content;
        /**
         * forName(null) gives the fit-inside strategy. For example, a 1080x1920 view and a
         * 768x1024 page give min(1080/768, 1920/1024) = min(1.40625, 1.875) = 1.40625.
         */
        private ContentFitStrategy contentFitStrategy = ContentFitStrategies.forName(null);
        private final Map<String, JavascriptInterfaceFactory> javascriptInterfaces = new LinkedHashMap<>();
        private final List<Integer> scriptResourceIds = new ArrayList<>();
        private ScriptEngine scriptEngine;
        private boolean lazyResourceLoadingEnabled;
        private boolean preloadingEnabled;
        private int rootViewId;
        private String stylesheet;
        private boolean extendedTextConversionEnabled;
        /**
         * Replaced only when the host calls setResourceLoader.
         */
        private ResourceLoader resourceLoader = new DefaultResourceLoader();
        private boolean debugMode;
        private boolean cachingEnabled;

        public Builder setResourceLoader(ResourceLoader resourceLoader) {
            this.resourceLoader = resourceLoader;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setCachingEnabled(boolean cachingEnabled) {
            this.cachingEnabled = cachingEnabled;
            return this;
        }

        public Builder setStylesheet(String stylesheet) {
            this.stylesheet = stylesheet;
            return this;
        }

        public Builder setExtendedTextConversionEnabled(boolean enabled) {
            this.extendedTextConversionEnabled = enabled;
            return this;
        }

        public Builder setContent(StorytellingContent content) {
            this.content = content;
            return this;
        }

        public Builder setContentFitStrategy(ContentFitStrategy contentFitStrategy) {
            this.contentFitStrategy = contentFitStrategy;
            return this;
        }

        public Builder addJavascriptInterface(String name, JavascriptInterfaceFactory factory) {
            // Reusing a name replaces the earlier factory but keeps the name's first position.
            javascriptInterfaces.put(name, factory);
            return this;
        }

        public Builder addScriptResource(int rawResourceId) {
            // Duplicates are kept, so a resource added twice is in the list twice.
            scriptResourceIds.add(rawResourceId);
            return this;
        }

        public Builder setScriptEngine(ScriptEngine scriptEngine) {
            this.scriptEngine = scriptEngine;
            return this;
        }

        public Builder setLazyResourceLoadingEnabled(boolean enabled) {
            this.lazyResourceLoadingEnabled = enabled;
            return this;
        }

        public Builder setPreloadingEnabled(boolean enabled) {
            this.preloadingEnabled = enabled;
            return this;
        }

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public StorytellingConfig build() {
            // The builder can be reused: each call copies its current collections into a new
            // config with a new identifier.
            return new StorytellingConfig(this);
        }
    }
}
