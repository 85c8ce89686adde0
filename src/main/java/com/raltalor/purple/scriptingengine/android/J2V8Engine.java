/*
 * Runs JavaScript in one embedded V8 runtime and exposes Java callbacks to scripts through two
 * global objects, `_ste` and `console`. The constructor creates the runtime and both globals.
 * Scripts passed to loadScript define globals, which executeJsFunction then looks up by name and
 * calls. registerCallbackMethod binds Java methods onto one of the two globals. destroy releases
 * the globals and then the runtime, and no other method may be used after it.
 */
package com.raltalor.purple.scriptingengine.android;

import android.content.Context;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.utils.V8ObjectUtils;

import java.util.Arrays;

public class J2V8Engine implements JsEngine {

    private final V8 mV8Runtime;
    private final V8Object mV8SteObject;
    private final V8Object mV8ConsoleObject;

    J2V8Engine(final Context aContext) {
        mV8Runtime = V8.createV8Runtime(null, aContext.getApplicationInfo().dataDir);
        mV8SteObject = new V8Object(mV8Runtime);
        mV8Runtime.add("_ste", mV8SteObject);

        mV8ConsoleObject = new V8Object(mV8Runtime);
        mV8Runtime.add("console", mV8ConsoleObject);
    }

    @Override
    public void loadScript(final String aScript) {
        mV8Runtime.executeVoidScript(aScript);
    }

    @Override
    public void registerCallbackMethod(
            final Object aObject, final String aJsMethodName, final String aObjectMethodName,
            final Class<?>... aParameterTypes) {
        // Only the names log and error go on console, so scripts reach them as console.log and
        // console.error; any other name, for example x, becomes _ste.x and calls aObjectMethodName
        // on aObject.
        if ("log".equals(aJsMethodName) || "error".equals(aJsMethodName)) {
            mV8ConsoleObject.registerJavaMethod(
                    aObject, aObjectMethodName, aJsMethodName, aParameterTypes);
        } else {
            mV8SteObject.registerJavaMethod(
                    aObject, aObjectMethodName, aJsMethodName, aParameterTypes);
        }
    }

    @Override
    public void executeJsFunction(
            final String aJsFunctionName, final Object... aArguments) {
        // The named global must hold a function; otherwise the cast below throws, and the finally
        // block still releases the handle.
        final V8Object v8Object = mV8Runtime.getObject(aJsFunctionName);
        V8Array v8Array = null;
        try {
            final V8Function v8Function = (V8Function) v8Object;
            v8Array = V8ObjectUtils.toV8Array(mV8Runtime, Arrays.asList(aArguments));
            // The runtime itself is passed as the receiver, so the function runs with the global
            // object as its this.
            v8Function.call(mV8Runtime, v8Array);
        } finally {
            // Each V8 handle must be released by Java; the null checks cover a failed lookup and a
            // failure before the argument array was built.
            if (v8Object != null) {
                v8Object.release();
            }
            if (v8Array != null) {
                v8Array.release();
            }
        }
    }

    @Override
    public void destroy() {
        // The two child objects are released before the runtime that owns them.
        mV8SteObject.release();
        mV8ConsoleObject.release();
        mV8Runtime.release();
    }
}
