/*
 * Holds the settings of a web_view widget: its URL and the local, interactive and clipped flags,
 * reported as type "webView". equals and hashCode cover the superclass fields, url and local only,
 * so two widgets that differ only in interactive or clipped are equal and hash alike.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Model object for a web_view widget.
 *
 */
public class WebViewWidget extends WidgetModel {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebViewWidget.class);

    protected String url;

    protected boolean local;

    protected boolean interactive;

    /**
     * Chooses the preload-area visibility test in the controller instead of the on-screen test.
     */
    protected boolean clipped;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes exactly means an instance never equals one of a subclass.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        WebViewWidget that = (WebViewWidget) o;
        if (local != that.local) {
            return false;
        }
        // Two null URLs are equal; a null and a non-null URL are not.
        if (url != null) {
            return url.equals(that.url);
        } else if (that.url != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (local ? 1 : 0);
        return result;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    public boolean isClipped() {
        return clipped;
    }

    @Override
    public String getType() {
        return "webView";
    }

}
