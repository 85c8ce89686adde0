/*
 * Describes a request to open a URL, with flags for opening outside the app, opening as a modal,
 * and animating. Only the URL is set at construction; the flags are set afterwards through the
 * setters.
 */
package com.raltalor.purple.storytellingengine.android.widget.action;

/** Opens a URL: a page, an element, a file or a web address. */
public class OpenEvent extends StorytellingAction {

    private String url;
    private boolean external;
    private boolean modal;
    /**
     * Animation is on unless turned off; external and modal start false.
     */
    private boolean animate = true;

    public OpenEvent(String url) {
        this.url = url;
        // The name mirrors the URL, so getName and toString show the target.
        name = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isModal() {
        return modal;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public boolean shouldAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }
}
