/*
 * A closed set of four singleton events, each carrying its type string; getType and toString both
 * return it, so Resume.INSTANCE gives "RESUME".
 */
package com.raltalor.purple.android.commons.view.webview;

/**
 * Lifecycle of the page's host, passed to the page as {type}.
 */
public abstract class LifecycleEvent {

    private final String type;

    /**
     * Private, so only the nested classes can extend it and each event exists once as INSTANCE;
     * since equals is not overridden, events compare by identity or with instanceof.
     */
    private LifecycleEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return type;
    }

    public static final class Start extends LifecycleEvent {
        public static final Start INSTANCE = new Start();

        private Start() {
            super("START");
        }
    }

    public static final class Resume extends LifecycleEvent {
        public static final Resume INSTANCE = new Resume();

        private Resume() {
            super("RESUME");
        }
    }

    public static final class Pause extends LifecycleEvent {
        public static final Pause INSTANCE = new Pause();

        private Pause() {
            super("PAUSE");
        }
    }

    public static final class Stop extends LifecycleEvent {
        public static final Stop INSTANCE = new Stop();

        private Stop() {
            super("STOP");
        }
    }
}
