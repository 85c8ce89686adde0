/*
 * Contract for an embedded JavaScript runtime: load scripts, bind Java callbacks, call script
 * functions by name, then destroy it.
 */
package com.raltalor.purple.scriptingengine.android;

public interface JsEngine {

    void loadScript(final String aScript);

    void registerCallbackMethod(final Object aObject, final String aJsMethodName,
            final String aObjectMethodName, final Class<?>... aParameterTypes);

    void executeJsFunction(final String aJsFunctionName, final Object... aArguments);

    void destroy();
}
