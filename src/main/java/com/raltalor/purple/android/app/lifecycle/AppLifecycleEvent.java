package com.raltalor.purple.android.app.lifecycle;

/**
 * Events of the app as a whole coming to the foreground or leaving it.
 */
public abstract class AppLifecycleEvent {

    private AppLifecycleEvent() {
    }

    public static final class Resumed extends AppLifecycleEvent {
        public static final Resumed INSTANCE = new Resumed();

        private Resumed() {
        }
    }
}
