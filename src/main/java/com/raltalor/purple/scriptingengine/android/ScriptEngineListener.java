package com.raltalor.purple.scriptingengine.android;

/** Told when a script engine is ready for scripts and when it has shut down. */
public interface ScriptEngineListener {

    void onReady(ScriptEngine scriptEngine);

    void onDestroy(ScriptEngine scriptEngine);
}
