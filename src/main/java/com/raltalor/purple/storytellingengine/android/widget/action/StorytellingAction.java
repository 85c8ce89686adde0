package com.raltalor.purple.storytellingengine.android.widget.action;

/** An action raised by a widget or a script; widgets pass it up and down the tree until one consumes it. */
public class StorytellingAction {

    protected String name;
    protected boolean propagating = true;
    private boolean consumed;

    public String getName() {
        return name;
    }

    public boolean isPropagating() {
        return propagating;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    /** A blocking action is handed to the host and not dispatched to the widgets. */
    public boolean isBlocking() {
        return true;
    }

    public boolean isTrackable() {
        return isBlocking();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + "}";
    }
}
