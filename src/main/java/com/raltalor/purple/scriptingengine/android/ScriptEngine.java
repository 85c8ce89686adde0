package com.raltalor.purple.scriptingengine.android;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.scripting.JsFunctionExecutor;

/**
 *
 * Interface defining contracts of any javascript engine.
 *
 */
public interface ScriptEngine extends JsFunctionExecutor {

    /**
     * Load a global script.
     *
     * @param aGlobalScript A raw javascript definition of the document.
     */
    void loadGlobalScript(final String aGlobalScript);

    /**
     * Set the current storytelling engine
     *
     * @param aCurrentStorytellingEngine the currently active {@link EngineLifecycle}
     */
    void setCurrentStorytellingEngine(final EngineLifecycle aCurrentStorytellingEngine);

    /**
     * Add a listener.
     *
     * @param aScriptEngineListener A script engine listener.
     */
    void addListener(final ScriptEngineListener aScriptEngineListener);

    /**
     * Remove a listener.
     *
     * @param aScriptEngineListener A script engine listener.
     */
    void removeListener(final ScriptEngineListener aScriptEngineListener);

    /**
     * Notifies listeners, the engine is ready.
     */
    void notifyOnReady();

    /**
     * Notifies listeners, the engine is destroyed.
     */
    void notifyOnDestroy();

    /**
     * Initialize the script engine. It will initiate the resources of the engine.
     * After initializing, the engine is ready for executing javascript functions.
     */
    void init();

    /**
     * Destroy the engine and release all resources.
     * After that, the engine is not usable anymore
     */
    void destroy();
}
