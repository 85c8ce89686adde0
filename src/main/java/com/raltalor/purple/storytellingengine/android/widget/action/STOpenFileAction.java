package com.raltalor.purple.storytellingengine.android.widget.action;

/** Opens a file of the bundle in the in-app browser or in another app. */
public class STOpenFileAction extends StorytellingAction {

    private String path;
    private STOpenWebUrlAction.Target target = STOpenWebUrlAction.Target.INTERNAL;
    private STOpenWebUrlAction.Mode mode = STOpenWebUrlAction.Mode.MODAL;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        name = path;
    }

    public STOpenWebUrlAction.Target getTarget() {
        return target;
    }

    public void setTarget(STOpenWebUrlAction.Target target) {
        this.target = target;
    }

    public STOpenWebUrlAction.Mode getMode() {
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
}
