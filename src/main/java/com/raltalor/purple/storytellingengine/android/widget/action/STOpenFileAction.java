package com.raltalor.purple.storytellingengine.android.widget.action;

/** Opens a file of the bundle in the in-app browser or in another app. */
public class STOpenFileAction extends StorytellingAction {

    public enum Target { INTERNAL, EXTERNAL }

    public enum Mode { MODAL, EMBEDDED }

    private String path;
    private Target target = Target.INTERNAL;
    private Mode mode = Mode.MODAL;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        name = path;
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

    /** Files open with a close button only. */
    public boolean getShowClose() {
        return true;
    }

    public boolean getShowBack() {
        return false;
    }

    public boolean getShowFullscreen() {
        return false;
    }

    /** A file of the bundle stays in the app. */
    public boolean isOpenExternalAllowed() {
        return false;
    }
}
