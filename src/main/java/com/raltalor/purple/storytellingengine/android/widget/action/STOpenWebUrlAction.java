package com.raltalor.purple.storytellingengine.android.widget.action;

/** Opens a web address in the in-app browser or outside the app. */
public class STOpenWebUrlAction extends StorytellingAction {

    public enum Target { INTERNAL, EXTERNAL }

    public enum Mode { MODAL, EMBEDDED }

    private String url;
    private Target target = Target.INTERNAL;
    private Mode mode = Mode.MODAL;
    private boolean showClose;
    private boolean showBack;
    private boolean showFullscreen;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        name = url;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setShowCloseButton(boolean showClose) {
        this.showClose = showClose;
    }

    /** Controls are the back and forward buttons. */
    public void setShowControls(boolean showControls) {
        this.showBack = showControls;
    }

    public boolean getShowClose() {
        return showClose;
    }

    public boolean getShowBack() {
        return showBack;
    }

    public boolean getShowFullscreen() {
        return showFullscreen;
    }

    /** A web page may always be handed on to the outside browser. */
    public boolean isOpenExternalAllowed() {
        return true;
    }
}
