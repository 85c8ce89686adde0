/*
 * Keeps a set of ScriptEngineListener objects and calls them on ready and on destroy, with no
 * script runtime behind it. Listeners live in a copy-on-write set. Each notification walks its own
 * copy of that set, so a listener may add or remove listeners inside its callback without
 * disturbing the pass in progress.
 */
package com.raltalor.purple.scriptingengine.android;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Empty aka NOP (No Operation) implementation of the ScriptEngine interface.
 * The <code>#init()</code> and <code>#destroy()</code> methods only notify the listeners
 * through <code>#notifyOnReady()</code> and <code>notifyOnDestroy()</code>.
 */
public class NopScriptEngineImpl implements ScriptEngine {

    /**
     * Copy-on-write, so adding or removing from any thread during a notification needs no lock; a
     * listener added twice is kept once, and removing an absent one does nothing.
     */
    private final Set<ScriptEngineListener> mScriptEngineListeners = new CopyOnWriteArraySet<>();

    @Override
    public void loadGlobalScript(final String aGlobalScript) {
        // empty
    }

    @Override
    public void init() {
        notifyOnReady();
    }

    @Override
    public void destroy() {
        notifyOnDestroy();
    }

    @Override
    public void executeJsFunction(final String aObjectName, final Object[] aArguments) {
        // empty
    }

    @Override
    public void setCurrentStorytellingEngine(final EngineLifecycle aCurrentStorytellingEngine) {
        // empty
    }

    @Override
    public void addListener(final ScriptEngineListener aScriptEngineListener) {
        mScriptEngineListeners.add(aScriptEngineListener);
    }

    @Override
    public void removeListener(final ScriptEngineListener aScriptEngineListener) {
        mScriptEngineListeners.remove(aScriptEngineListener);
    }

    @Override
    public void notifyOnReady() {
        // The copy fixes who is called in this pass: a listener added during a callback is first
        // called on the next notification. Callback order follows the HashSet, not the order of
        // registration.
        final Set<ScriptEngineListener> snapshot =
                Collections.synchronizedSet(
                        new HashSet<ScriptEngineListener>(mScriptEngineListeners));

        for (final ScriptEngineListener scriptEngineListener : snapshot) {
            scriptEngineListener.onReady(this);
        }
    }

    @Override
    public void notifyOnDestroy() {
        // Same snapshot rule as notifyOnReady, so a listener may remove itself inside onDestroy.
        final Set<ScriptEngineListener> snapshot =
                Collections.synchronizedSet(
                        new HashSet<ScriptEngineListener>(mScriptEngineListeners));

        for (final ScriptEngineListener scriptEngineListener : snapshot) {
            scriptEngineListener.onDestroy(this);
        }
    }
}
