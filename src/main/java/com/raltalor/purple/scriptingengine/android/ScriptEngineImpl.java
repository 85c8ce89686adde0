/*
 * Runs a JavaScript engine on its own HandlerThread: each public command becomes a Message whose
 * what is an EngineCommand ordinal, and handleMessage executes them one at a time in sending
 * order. INIT_ENGINE builds the J2V8Engine, loads the bundled raw script and queues a registration
 * for each public ScriptAPI method before telling listeners the engine is ready. Errors found
 * before a storytelling engine is set wait in mErrorList until setCurrentStorytellingEngine passes
 * them to ScriptAPI.error. mJsEngine is read and written only inside handleMessage.
 */
package com.raltalor.purple.scriptingengine.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

import com.raltalor.purple.storytellingengine.android.EngineLifecycle;

public class ScriptEngineImpl implements Handler.Callback, ScriptEngine {

    private static final String SCRIPT_ENGINE_THREAD = "ScriptEngineThread";

    private static final Logger LOG = LoggerFactory.getLogger(ScriptEngineImpl.class);

    private static final String COULD_NOT_START_ENGINE = "Could not start the engine: {}";

    private static final String COULD_NOT_LOAD_SCRIPT = "Could not load the script: {}, {}";

    private static final String COULD_NOT_EXECUTE_FUNCTION = "Could not execute the function: {}, {}";

    private static final String NOT_FIND_RESOURCE_FILE = "Not find resource file: {}, {}";

    private final Context mAndroidContext;
    private final SharedPreferences mSharedPreference;
    private final Set<ScriptEngineListener> mScriptEngineListeners;
    private final HandlerThread mScriptEngineThread;
    private final Handler mHandler;
    private final ScriptAPI mScriptAPI;
    private final Set<String> mErrorList;

    /**
     * Stays null until INIT_ENGINE succeeds, and for good if the J2V8 constructor throws;
     * TERMINATE_ENGINE checks for that.
     */
    private JsEngine mJsEngine;

    /**
     * Written by whoever calls setCurrentStorytellingEngine and read on the engine thread in
     * LOAD_SCRIPT; volatile makes that write visible there.
     */
    private volatile EngineLifecycle mCurrentStorytellingEngine;

    public ScriptEngineImpl(@NonNull final Context context, @NonNull final String pkgName) {
        mAndroidContext = context;
        // Slashes in the package name become underscores to form the preference file name, e.g.
        // "a/b" gives "a_b".
        mSharedPreference = mAndroidContext.getSharedPreferences(pkgName.replace("/", "_"), Context.MODE_PRIVATE);
        mScriptAPI = new ScriptAPI(mAndroidContext, mSharedPreference);
        mScriptEngineListeners = new CopyOnWriteArraySet<>();
        // Holds script-load errors until a storytelling engine is set to report them. It is written
        // on the engine thread and drained on either thread, hence the concurrent set.
        mErrorList = new CopyOnWriteArraySet<>();

        mScriptEngineThread = new HandlerThread(SCRIPT_ENGINE_THREAD);
        // The thread must be started first, since getLooper returns null for a thread that isn't
        // alive; getLooper then waits until the looper exists.
        mScriptEngineThread.start();
        mHandler = new Handler(mScriptEngineThread.getLooper(), this);
    }

    @Override
    public void init() {
        // Only queues the command; commands sent after this one are handled after it, because the
        // queue is first-in first-out.
        mHandler.sendMessage(mHandler.obtainMessage(EngineCommand.INIT_ENGINE.ordinal()));
    }

    @Override
    public void addListener(@NonNull final ScriptEngineListener listener) {
        mScriptEngineListeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull final ScriptEngineListener listener) {
        mScriptEngineListeners.remove(listener);
    }

    @Override
    public void notifyOnReady() {
        // Loops over a HashSet copy, so a listener that adds or removes listeners inside onReady
        // doesn't disturb this loop.
        for (final ScriptEngineListener listener : Collections.synchronizedSet(new HashSet<>(mScriptEngineListeners))) {
            listener.onReady(this);
        }
    }

    @Override
    public void notifyOnDestroy() {
        for (final ScriptEngineListener listener : Collections.synchronizedSet(new HashSet<>(mScriptEngineListeners))) {
            listener.onDestroy(this);
        }
    }

    @Override
    public void setCurrentStorytellingEngine(@NonNull final EngineLifecycle engine) {
        // ScriptAPI must hold the engine before the backlog is drained, since reportErrorBacklog
        // reports through ScriptAPI.error.
        mScriptAPI.setCurrentStorytellingEngine(engine);
        mCurrentStorytellingEngine = engine;
        // Report errors collected before the engine was set
        reportErrorBacklog();
    }

    /**
     * May run on the caller's thread and the engine thread at once; remove returns true for only
     * one of them, so each queued error is reported once. Errors added during the loop wait for
     * the next drain.
     */
    private void reportErrorBacklog() {
        for (final String error : mErrorList) {
            if (mErrorList.remove(error)) {
                mScriptAPI.error(error);
            }
        }
    }

    @Override
    public void loadGlobalScript(@NonNull final String scriptName) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineCommand.LOAD_SCRIPT.ordinal(), new LoadScriptRequest(scriptName)));
    }

    @Override
    public void executeJsFunction(@NonNull final String functionName, @NonNull final Object[] args) {
        // JsFunctionCall copies args, so the caller may change its array after this returns
        // without affecting the queued call.
        mHandler.sendMessage(mHandler.obtainMessage(EngineCommand.EXECUTE_JS_FUNCTION.ordinal(), new JsFunctionCall(functionName, args)));
    }

    @Override
    public void destroy() {
        mHandler.sendMessage(mHandler.obtainMessage(EngineCommand.TERMINATE_ENGINE.ordinal()));
    }

    @Override
    public boolean handleMessage(@NonNull final Message msg) {
        // msg.what is the ordinal the senders in this class used; a what outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        switch (EngineCommand.values()[msg.what]) {
            case INIT_ENGINE:
                try {
                    mJsEngine = new J2V8Engine(mAndroidContext);
                } catch (final IllegalStateException e) {
                    // J2V8 has no native library for this machine. The content is readied without
                    // scripts, and each later script command reports its failure.
                    LOG.warn(COULD_NOT_START_ENGINE, e);
                    mErrorList.add(MessageFormatter.format(COULD_NOT_START_ENGINE, e.getMessage()).getMessage());
                    notifyOnReady();
                    return true;
                }
                // Loads the resource text itself; getJsContent has already reported any read
                // failure through ScriptAPI.error.
                mJsEngine.loadScript(getSteObject());
                // Only queues REGISTER_CALLBACK messages: they run after this message returns, so
                // after notifyOnReady below, yet ahead of any command a listener sends from
                // onReady.
                registerCallbackClass(ScriptAPI.class);
                notifyOnReady();
                return true;
            case REGISTER_CALLBACK:
                final RegisterCallbackRequest request = (RegisterCallbackRequest)msg.obj;
                mJsEngine.registerCallbackMethod(mScriptAPI, request.getName(), request.getAlias(), request.getParameterTypes());
                return true;
            case LOAD_SCRIPT:
                final String scriptName = ((LoadScriptRequest)msg.obj).getScriptName();
                try {
                    mJsEngine.loadScript(scriptName);
                } catch (final Exception e) {
                    LOG.warn(COULD_NOT_LOAD_SCRIPT, scriptName, e);
                    // Load failures are queued, since no storytelling engine may be set yet, and
                    // reported at once if one is.
                    mErrorList.add(MessageFormatter.format(COULD_NOT_LOAD_SCRIPT, scriptName, e).getMessage());
                    // While no storytelling engine is set, the error stays queued for
                    // setCurrentStorytellingEngine to drain.
                    if (mCurrentStorytellingEngine != null) {
                        reportErrorBacklog();
                    }
                }
                return true;
            case EXECUTE_JS_FUNCTION:

                final JsFunctionCall call = (JsFunctionCall)msg.obj;
                final String functionName = call.getFunctionName();

                try {
                    mJsEngine.executeJsFunction(functionName, call.getArgs());
                } catch (final Exception e) {
                    LOG.warn(COULD_NOT_EXECUTE_FUNCTION, functionName, e);
                    // Unlike load failures, this goes straight to ScriptAPI.error without the
                    // backlog, even when no storytelling engine is set.
                    mScriptAPI.error(MessageFormatter.format(COULD_NOT_EXECUTE_FUNCTION, functionName, e).getMessage());
                }
                return true;
            case TERMINATE_ENGINE:
                if (mJsEngine != null) {
                    mJsEngine.destroy();
                }
                // quit discards the messages still queued, so commands sent after destroy are
                // never handled; listeners are still told of the destroy on this thread.
                mScriptEngineThread.quit();
                notifyOnDestroy();
                return true;
            default:
                return false;
        }
    }

    /**
     * getDeclaredMethods covers only methods ScriptAPI declares itself; bridge, synthetic and
     * non-public ones are skipped, as is setCurrentStorytellingEngine, which this class calls
     * directly. Each method is registered with its own name as alias.
     */
    private void registerCallbackClass(@NonNull final Class<?> callbackClass) {
        for (final Method method : callbackClass.getDeclaredMethods()) {
            final boolean isNotPublic = !Modifier.isPublic(method.getModifiers());
            final boolean isBridge = method.isBridge();
            final boolean isSynthetic = method.isSynthetic();
            final boolean setCurrentEngine = "setCurrentStorytellingEngine".equals(method.getName());
            if (!(isBridge || isSynthetic || isNotPublic || setCurrentEngine)) {
                registerCallbackMethod(method.getName(), method.getName(), method.getParameterTypes());
            }
        }
    }

    private void registerCallbackMethod(@NonNull final String name,
                                        @NonNull final String alias,
                                        @NonNull final Class<?>... parameterTypes) {
        mHandler.sendMessage(mHandler.obtainMessage(EngineCommand.REGISTER_CALLBACK.ordinal(),
                new RegisterCallbackRequest(name, alias, parameterTypes)));
    }

    @NonNull
    private String getSteObject() {
        return getJsContent(R.raw.ste);
    }

    @NonNull
    private String getJsContent(final int jsFileResourceId) {
        // Returned unchanged when reading fails, so the caller gets empty content rather than an
        // exception.
        String content = "";
        InputStream input = null;

        try {
            input = getSourceFileInput(jsFileResourceId);
            content = IOUtils.toString(input, Charset.forName("UTF-8"));
        } catch (final IOException e) {
            LOG.warn(NOT_FIND_RESOURCE_FILE, jsFileResourceId, e);
            mScriptAPI.error(MessageFormatter.format(NOT_FIND_RESOURCE_FILE, jsFileResourceId, e).getMessage());
        } finally {
            IOUtils.closeQuietly(input);
        }

        return content;
    }

    private InputStream getSourceFileInput(final int jsFileResourceId) {
        return mAndroidContext.getResources().openRawResource(jsFileResourceId);
    }

    private static class JsFunctionCall {

        private static final Object[] EMPTY_ARGS = {};

        private final String functionName;
        private final Object[] args;

        JsFunctionCall(@NonNull final String functionName, @NonNull final Object... args) {
            this.functionName = functionName;
            // A null array becomes the shared empty array; otherwise a copy is kept so later
            // changes by the sender aren't seen.
            this.args = (args == null) ? EMPTY_ARGS : args.clone();
        }

        @NonNull
        public String getFunctionName() {
            return functionName;
        }

        @NonNull
        public Object[] getArgs() {
            return args.clone();
        }
    }

    private static class LoadScriptRequest {

        private final String scriptName;

        LoadScriptRequest(@NonNull final String scriptName) {
            this.scriptName = scriptName;
        }

        @NonNull
        public String getScriptName() {
            return scriptName;
        }
    }

    private static class RegisterCallbackRequest {

        private static final Class<?>[] EMPTY_TYPES = {};

        private final String name;
        private final String alias;
        private final Class<?>[] parameterTypes;

        RegisterCallbackRequest(@NonNull final String name, @NonNull final String alias, @NonNull final Class<?>... parameterTypes) {
            this.name = name;
            this.alias = alias;
            this.parameterTypes = (parameterTypes == null) ? EMPTY_TYPES : parameterTypes.clone();
        }

        @NonNull
        public String getName() {
            return name;
        }

        @NonNull
        public String getAlias() {
            return alias;
        }

        @NonNull
        public Class<?>[] getParameterTypes() {
            return parameterTypes.clone();
        }
    }

    /**
     * Constant order defines the msg.what values; a new constant needs its own case in
     * handleMessage, or it falls to default and returns false.
     */
    private enum EngineCommand {
        INIT_ENGINE,
        REGISTER_CALLBACK,
        LOAD_SCRIPT,
        EXECUTE_JS_FUNCTION,
        TERMINATE_ENGINE
    }
}
