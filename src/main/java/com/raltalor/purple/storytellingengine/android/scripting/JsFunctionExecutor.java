package com.raltalor.purple.storytellingengine.android.scripting;

/** Calls a global function of the content scripts. */
public interface JsFunctionExecutor {

    void executeJsFunction(String functionName, Object[] args);
}
