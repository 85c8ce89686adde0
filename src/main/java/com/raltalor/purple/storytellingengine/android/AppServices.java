package com.raltalor.purple.storytellingengine.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The running engines by config identifier, and the limits of the device's graphics. */
public final class AppServices {

    /** The texture size every OpenGL ES 2.0 device supports. */
    private static final int MIN_GUARANTEED_TEXTURE_SIZE = 2048;

    private static AppServices instance;

    private final Map<String, EngineLifecycle> engines = new HashMap<>();

    private AppServices() {
    }

    public static synchronized AppServices getInstance(Context context) {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    synchronized void register(String identifier, EngineLifecycle engine) {
        engines.put(identifier, engine);
    }

    synchronized void unregister(String identifier, EngineLifecycle engine) {
        engines.remove(identifier, engine);
    }

    /** The engine running the config with the given identifier, or null once it is destroyed. */
    public synchronized EngineLifecycle getEngine(String identifier) {
        return engines.get(identifier);
    }

    /** The largest bitmap side drawn in one piece. */
    public static int getMaxTextureSize() {
        return MIN_GUARANTEED_TEXTURE_SIZE;
    }

    /** The largest side of a view drawn through a hardware layer. */
    public static int getMaxLayerSize() {
        return MIN_GUARANTEED_TEXTURE_SIZE;
    }
}
