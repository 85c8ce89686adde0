/*
 * Gives scripts a set of Java calls: firing storytelling actions decoded from JSON, storing named
 * values in SharedPreferences, blocking alert and prompt dialogs, log and error entries, JSON
 * snapshots of widgets, and animation control. Widget, scene and action calls go through the
 * storytelling engine set by setCurrentStorytellingEngine, so one must be set before them. Log and
 * error entries made earlier wait in mPendingMessages and are flushed, oldest first, when an
 * engine arrives. Work that touches the UI or runs an action is posted to the main looper through
 * mHandler, and alert and prompt block the caller until their dialog closes.
 */
package com.raltalor.purple.scriptingengine.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.raltalor.purple.scriptingengine.android.actions.ActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.CloseAllPopupsActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.JumpToNextSceneActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.JumpToPageActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.JumpToPreviousSceneActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.JumpToSceneActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.OpenActionActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.PauseAudioActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.PlayAudioActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.RewindAudioActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.StopAudioActionFactory;
import com.raltalor.purple.scriptingengine.android.actions.TogglePopupActionFactory;
import com.raltalor.purple.storytellingengine.android.EngineLifecycle;
import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.util.WidgetControllerUtils;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.WidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Javascript API for scripting actions, interactions with the user and document animation control.
 */
public class ScriptAPI {

    private static final Logger LOG = LoggerFactory.getLogger(ScriptAPI.class);
    /**
     * SLF4J templates: MessageFormatter fills each {} in order, and the same text goes both to the
     * slf4j logger and to the engine log entry.
     */
    private static final String ACTION_NOT_DESERIALIZED =
            "The action could not be deserialized: {}, {}";
    private static final String ACTION_NOT_CREATED = "The action could not be created: {}, {}";
    private static final String FIRE_ACTION = "Fire the action: {}, {}";
    private static final String GET_STATE = "GET STATE: name = {}, state = {}";
    private static final String SET_STATE = "SET STATE: name = {}, state = {}";
    private static final String COULD_NOT_GET_STATE = "COULD NOT GET STATE: name = {}";
    private static final String COULD_NOT_SET_STATE = "COULD NOT SET STATE: name = {}, state = {}";
    private static final String ACTION_TYPE_NOT_FOUND = "The action type could not be found.";
    /**
     * Key of the JSON field whose value selects the factory in mActionMap.
     */
    private static final String ACTION_TYPE = "actionType";
    private static final String NO_VIEW_BY_ID_AVAILABLE =
            "There is no view available: id = {}";
    private static final String NO_VIEW_BY_NAME_AVAILABLE =
            "There is no view available: rootId = {}, name = {}";
    private static final String NO_VIEW_BY_TAG_NAME_AVAILABLE =
            "There is no view available: rootId = {}, tagName = {}";
    private static final String NO_PARENT_AVAILABLE = "The view has no parent: id = {}";
    private static final String NO_CHILDREN_AVAILABLE = "The view has no children: id = {}";
    private static final String COULD_NOT_CREATE_JSON_OBJECT =
            "Could not create the JSON object: {}";
    /**
     * Keys of the element JSON built by createElementAsJsonString, which scripts read back after
     * parsing the returned string.
     */
    private static final String ID = "id";
    private static final String TAG = "tag";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String POSITION_X = "positionX";
    private static final String POSITION_Y = "positionY";
    private static final String ROTATION = "rotation";
    private static final String PIVOT_X = "pivotX";
    private static final String PIVOT_Y = "pivotY";
    private static final String VISIBLE = "visible";
    private static final String MESSAGE_IS_NULL = "Message is null";

    private final Context mAndroidContext;
    private final SharedPreferences mSharedPreference;

    /**
     * Maps the actionType value, matched exactly and case-sensitively, to the factory that builds
     * the action; it is filled once in the constructor and only read afterwards.
     */
    private final Map<String, ActionFactory> mActionMap;

    /**
     * Source of the story controller and of widget lookups; while it is null, log and error
     * entries queue instead of reaching an engine log.
     */
    private EngineLifecycle mCurrentStorytellingEngine;
    /** Log and error entries written before an engine is set, e.g. while the global script loads. */
    private final Queue<StorytellingLog.LogMessage> mPendingMessages = new ConcurrentLinkedQueue<>();
    /**
     * Bound to the main looper, so dialogs, actions and animations run on the UI thread whatever
     * thread calls this API.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ScriptAPI(final Context aAndroidContext,
            final SharedPreferences aAndroidSharedPreferences) {
        mAndroidContext = aAndroidContext;
        mSharedPreference = aAndroidSharedPreferences;

        mActionMap = new HashMap<>();
        mActionMap.put("Open", new OpenActionActionFactory());
        mActionMap.put("JumpToScene", new JumpToSceneActionFactory());
        mActionMap.put("JumpToNextScene", new JumpToNextSceneActionFactory());
        mActionMap.put("JumpToPreviousScene", new JumpToPreviousSceneActionFactory());
        mActionMap.put("JumpToPage", new JumpToPageActionFactory());
        mActionMap.put("TogglePopup", new TogglePopupActionFactory());
        mActionMap.put("CloseAllPopups", new CloseAllPopupsActionFactory());
        mActionMap.put("PlayAudio", new PlayAudioActionFactory());
        mActionMap.put("StopAudio", new StopAudioActionFactory());
        mActionMap.put("PauseAudio", new PauseAudioActionFactory());
        mActionMap.put("RewindAudio", new RewindAudioActionFactory());
    }

    /**
     * Set the storytelling engine.
     *
     * @param aCurrentStorytellingEngine The storytelling engine.
     */
    public void setCurrentStorytellingEngine(final EngineLifecycle aCurrentStorytellingEngine) {
        mCurrentStorytellingEngine = aCurrentStorytellingEngine;
        // The null test comes before poll, so setting null drains nothing; with an engine the
        // queue empties in insertion order, e.g. entries A then B are added to its log as A then
        // B.
        for (StorytellingLog.LogMessage message; aCurrentStorytellingEngine != null && (message = mPendingMessages.poll()) != null; ) {
            aCurrentStorytellingEngine.getLog().addMessage(message);
        }
    }

    /**
     * Fire an event. The event is a JSON object serialized as a string and it holds the action to perform.
     *
     * @param aMessage The serialized action.
     */
    public void fireEvent(final String aMessage) {
        try {
            // A string that is not a JSON object throws JSONException, which the first catch below
            // turns into an error entry.
            final JSONObject jsonObject = new JSONObject(aMessage);

            // A missing key and an unknown value end the same way: a warning, an error entry and
            // no action.
            if (!jsonObject.has(ACTION_TYPE)) {
                LOG.warn(ACTION_TYPE_NOT_FOUND, aMessage);
                error(MessageFormatter
                        .format(ACTION_TYPE_NOT_FOUND, aMessage).getMessage());
                return;
            }

            // The value is looked up as given, so for example jumptoscene finds no factory while
            // JumpToScene does.
            final String actionType = jsonObject.optString(ACTION_TYPE);
            final ActionFactory actionFactory = mActionMap.get(actionType);
            if (actionFactory == null) {
                LOG.warn(ACTION_TYPE_NOT_FOUND, aMessage);
                error(MessageFormatter
                        .format(ACTION_TYPE_NOT_FOUND, aMessage).getMessage());
                return;
            }
            // The action is built on the calling thread, so a JSON or argument problem is reported
            // here and nothing is posted.
            final StorytellingAction action = actionFactory
                    .createActionFromJson(jsonObject);
            // Only running the action is deferred to the main looper; this method returns before
            // the action executes, and the raw message travels along for the debug log.
            mHandler.post(() -> runFireEvent(this, action,
                    aMessage));

        } catch (final JSONException jsonException) {
            LOG.warn(ACTION_NOT_DESERIALIZED, aMessage, jsonException);
            error(MessageFormatter
                    .format(ACTION_NOT_DESERIALIZED, aMessage, jsonException).getMessage());
        } catch (IllegalArgumentException illegalArgument) {
            // An IllegalArgumentException raised while building the action is reported like a
            // decoding failure, and no action is posted.
            LOG.warn(ACTION_NOT_CREATED, aMessage, illegalArgument);
            error(MessageFormatter
                    .format(ACTION_NOT_CREATED, aMessage, illegalArgument)
                    .getMessage());
        }
    }

    /**
     * Runs on the main looper and reads the engine when the post runs, not when the event was
     * fired, so an engine set in between is the one that executes the action.
     */
    static void runFireEvent(final ScriptAPI aScriptApi, final StorytellingAction aAction, final String aMessage) {
        aScriptApi.mCurrentStorytellingEngine.getStoryController().executeAction(aAction);
        LOG.debug(FIRE_ACTION, aAction, aMessage);
    }

    /**
     * Set a state by a name and an object. The object could be String, Integer, Long, Float, Double or Boolean.
     *
     * @param aName The name of the state.
     * @param aState The state object.
     */
    public void setState(final String aName, final Object aState) {
        // One editor per call: at most one put matches, and any other type, including null, writes
        // nothing but still reaches apply.
        final SharedPreferences.Editor editor = mSharedPreference.edit();

        if (aState instanceof String) {
            editor.putString(aName, (String) aState);
            LOG.debug(SET_STATE, aName, aState);
            // Each stored value is reported at debug level both to slf4j and to the engine log.
            log(MessageFormatter.format(SET_STATE, aName, aState).getMessage());
        } else if (aState instanceof Integer) {
            editor.putInt(aName, (Integer) aState);
            LOG.debug(SET_STATE, aName, aState);
            log(MessageFormatter.format(SET_STATE, aName, aState).getMessage());
        } else if (aState instanceof Boolean) {
            editor.putBoolean(aName, (Boolean) aState);
            LOG.debug(SET_STATE, aName, aState);
            log(MessageFormatter.format(SET_STATE, aName, aState).getMessage());
        } else if (aState instanceof Double) {
            // SharedPreferences has no double entry, so doubles are narrowed to float; e.g. 0.1 is
            // later read back by getState as a Float, not the exact Double.
            editor.putFloat(aName, ((Double) aState).floatValue());
            LOG.debug(SET_STATE, aName, aState);
            log(MessageFormatter.format(SET_STATE, aName, aState).getMessage());
        } else if (aState instanceof Float) {
            editor.putFloat(aName, (Float) aState);
            LOG.debug(SET_STATE, aName, aState);
            log(MessageFormatter.format(SET_STATE, aName, aState).getMessage());
        } else if (aState instanceof Long) {
            editor.putLong(aName, (Long) aState);
            LOG.debug(SET_STATE, aName, aState);
            log(MessageFormatter.format(SET_STATE, aName, aState).getMessage());
        } else {
            // Unsupported types only produce a warning and an error entry; any earlier value under
            // the name stays.
            LOG.warn(COULD_NOT_SET_STATE, aName, aState);
            error(MessageFormatter.format(COULD_NOT_SET_STATE, aName, aState).getMessage());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getState already sees the value.
        editor.apply();
    }

    /**
     * Get the state by a name.
     *
     * @param aName The name of the state.
     * @return The state as Object. If the state does not exist, the returned object is null.
     */
    public Object getState(final String aName) {
        Object object = null;

        // getAll holds every stored entry; containsKey separates a missing name, reported as an
        // error, from a stored value, returned with its stored type (String, Integer, Long, Float
        // or Boolean).
        final Map<String, ?> all = mSharedPreference.getAll();

        if (all.containsKey(aName)) {
            object = all.get(aName);
            LOG.debug(GET_STATE, aName, object);
            log(MessageFormatter.format(GET_STATE, aName, object).getMessage());
        } else {
            LOG.warn(COULD_NOT_GET_STATE, aName);
            error(MessageFormatter.format(COULD_NOT_GET_STATE, aName).getMessage());
        }

        return object;
    }

    /**
     * Open an Alert dialog with a title and message.
     *
     * @param aTitle The title of the alert.
     * @param aMessage The message of the alert.
     */
    public void alert(final String aTitle, final Object aMessage) {
        // Counted down once, by OK or by cancelling the dialog, which releases the waiting caller.
        final CountDownLatch latch = new CountDownLatch(1);

        // A null message shows the fixed text MESSAGE_IS_NULL instead of failing on toString.
        final String message = aMessage == null ? MESSAGE_IS_NULL : aMessage.toString();

        // The dialog is built on the main looper; the caller must be on another thread, because
        // awaiting here on the main thread would keep the posted dialog from ever running.
        mHandler.post(() -> runAlert(this, aTitle, message, latch));

        try {
            // Blocks until the dialog closes; an interrupt ends the wait early and the method
            // returns while the dialog may still be showing.
            latch.await();
        } catch (InterruptedException interruptedException) {
        }
    }

    /**
     * Runs on the main looper; both the OK button and a cancel of the dialog count the latch down,
     * so the waiting caller resumes either way.
     */
    static void runAlert(final ScriptAPI aScriptApi, final String aTitle, final String aMessage, final CountDownLatch aLatch) {
        new AlertDialog.Builder(aScriptApi.mAndroidContext)//
                .setTitle(aTitle)//
                .setMessage(aMessage)//
                .setPositiveButton(android.R.string.ok,
                        (dialogInterface, which) -> onAlertClick(aLatch, dialogInterface, which))//
                .setOnCancelListener(dialogInterface -> aLatch.countDown())//
                .create()//
                .show();
    }

    static void onAlertClick(final CountDownLatch aLatch, final DialogInterface aDialogInterface, final int aWhich) {
        // Releases the waiting caller, then closes the dialog.
        aLatch.countDown();
        aDialogInterface.dismiss();
    }

    /**
     * Open an Prompt dialog holding a title, a message and an input field.
     *
     * @param aTitle The title of the prompt.
     * @param aMessage The message of the prompt.
     * @return The entered text if the OK button is pressed, otherwise null.
     */
    public String prompt(final String aTitle, final String aMessage) {
        // Handed to the dialog as its input field; the OK handler reads its text from this same
        // instance.
        final EditText input = new EditText(mAndroidContext);
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the OK handler on the main thread pass the text back; the latch
        // makes that write visible once await returns, and the slot stays null unless OK is
        // pressed.
        final String[] output = new String[1];

        mHandler.post(() -> runPrompt(this, aTitle, aMessage, input, output, latch));

        try {
            // An interrupt ends the wait early, and the returned value is then whatever the slot
            // holds, usually null.
            latch.await();
        } catch (InterruptedException interruptedException) {
        }

        return output[0];
    }

    /**
     * OK, Cancel and cancelling the dialog each count the latch down; Cancel also calls cancel,
     * which fires the cancel listener, but a second countDown on a latch already at zero has no
     * effect.
     */
    static void runPrompt(final ScriptAPI aScriptApi, final String aTitle, final String aMessage, final EditText aInput, final String[] aOutput, final CountDownLatch aLatch) {
        new AlertDialog.Builder(aScriptApi.mAndroidContext)//
                .setTitle(aTitle)//
                .setMessage(aMessage)//
                .setView(aInput)//
                .setPositiveButton(android.R.string.ok,
                        (dialogInterface, which) -> onPromptClick(aOutput, aInput, aLatch, dialogInterface, which))//
                .setNegativeButton(android.R.string.cancel,
                        (dialogInterface, which) -> onPromptCancel(aLatch, dialogInterface, which))//
                .setOnCancelListener(dialogInterface -> aLatch.countDown())//
                .create()//
                .show();
    }

    static void onPromptClick(final String[] aOutput, final EditText aInput, final CountDownLatch aLatch, final DialogInterface anDialogInterface, final int aWhich) {
        // The text is stored before counting down, so the caller sees it as soon as await returns.
        aOutput[0] = aInput.getText().toString();
        aLatch.countDown();
        anDialogInterface.dismiss();
    }

    static void onPromptCancel(final CountDownLatch aLatch, final DialogInterface anDialogInterface, final int aWhich) {
        aLatch.countDown();
        anDialogInterface.cancel();
    }

    /**
     * Write a new log entry.
     *
     * @param aMessage The message of the entry.
     */
    public void log(final String aMessage) {
        // Tagged with the simple name of the runtime class and logged at DEBUG level.
        final StorytellingLog.LogMessage message = StorytellingLog.LogMessage
                .builder(getClass().getSimpleName())
                .level(StorytellingLog.LogMessage.LogLevel.DEBUG)
                .message(aMessage)
                .build();

        // Without a storytelling engine, the entry waits for the first one that is set.
        if (mCurrentStorytellingEngine != null) {
            mCurrentStorytellingEngine.getLog().addMessage(message);
        } else {
            mPendingMessages.add(message);
        }

        // Also written to slf4j, whether or not an engine is set.
        LOG.debug(aMessage);
    }

    /**
     * Write a new error entry.
     *
     * @param aMessage The message of the entry.
     */
    public void error(final String aMessage) {
        final StorytellingLog.LogMessage message = StorytellingLog.LogMessage
                .builder(getClass().getSimpleName())
                .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                .message(aMessage)
                .build();

        // Same rule as log: without an engine the entry waits in mPendingMessages.
        if (mCurrentStorytellingEngine != null) {
            mCurrentStorytellingEngine.getLog().addMessage(message);
        } else {
            mPendingMessages.add(message);
        }

        LOG.error(aMessage);
    }

    /**
     * Return a serialized JSON object as a string which represents the view by ID.
     *
     * @param aId The ID of the view.
     * @return A serialized view JSON object as a string.
     */
    public String getElementById(final String aId) {
        // A widget lookup needs a current engine; an unknown id gives null rather than an empty
        // object.
        final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                getWidgetControllerById(aId);

        if (widgetController == null) {
            LOG.debug(NO_VIEW_BY_ID_AVAILABLE, aId);
            log(MessageFormatter.format(NO_VIEW_BY_ID_AVAILABLE, aId).getMessage());
            return null;
        }

        return createElementAsJsonString(widgetController);
    }

    /**
     * Return a serialized JSON array as a string which represents the views by name below a root ID.
     *
     * @param aRootId The root id of the view.
     * @param aName The name of the view.
     * @return A serialized JSON array of the matching views as a string.
     * <p>If the root ID is null, all scenes are searched.</p>
     */
    public String getElementByName(final String aRootId, final String aName) {
        final List<AbstractWidgetController<? extends WidgetModel, ? extends View>> widgetControllerList;

        // A null root searches each scene of the story and concatenates the matches in the
        // iteration order of the scene map.
        if (aRootId == null) {
            widgetControllerList = new ArrayList<>();

            for (final SceneController sceneController : getSceneControllers()) {
                widgetControllerList
                        .addAll(WidgetControllerUtils.findByName(sceneController, aName, new ArrayList()));
            }
        } else {
            final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                    getWidgetControllerById(aRootId);

            // An unknown root id returns the same empty array as a search without matches, and
            // both write the same log message.
            if (widgetController == null) {
                LOG.debug(NO_VIEW_BY_NAME_AVAILABLE, aRootId, aName);
                log(MessageFormatter.format(NO_VIEW_BY_NAME_AVAILABLE, aRootId, aName).getMessage());
                return "[]";
            }

            widgetControllerList = WidgetControllerUtils.findByName(widgetController, aName, new ArrayList());
        }

        // An empty result is answered with a literal [] without calling the serializer.
        if (widgetControllerList.isEmpty()) {
            LOG.debug(NO_VIEW_BY_NAME_AVAILABLE, aRootId, aName);
            log(MessageFormatter.format(NO_VIEW_BY_NAME_AVAILABLE, aRootId, aName).getMessage());
            return "[]";
        }

        return createElementArrayToJsonString(widgetControllerList);
    }

    /**
     * Return a serialized JSON array as a string which represents the views by tag name below a root ID.
     *
     * @param aRootId The root id of the view.
     * @param aTagName The tag name of the view.
     * @return A serialized JSON array of the matching views as a string.
     * <p>If the root ID is null, all scenes are searched.</p>
     */
    public String getElementByTagName(final String aRootId, final String aTagName) {
        final List<AbstractWidgetController<? extends WidgetModel, ? extends View>> widgetControllerList;

        // Same search as getElementByName, but matching on the tag name.
        if (aRootId == null) {
            widgetControllerList = new ArrayList<>();

            for (final SceneController sceneController : getSceneControllers()) {
                widgetControllerList
                        .addAll(WidgetControllerUtils.findByTagName(sceneController, aTagName, new ArrayList()));
            }
        } else {
            final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                    getWidgetControllerById(aRootId);

            // An unknown root id, like no match, yields [] and a log entry.
            if (widgetController == null) {
                LOG.debug(NO_VIEW_BY_TAG_NAME_AVAILABLE, aRootId, aTagName);
                log(MessageFormatter.format(NO_VIEW_BY_TAG_NAME_AVAILABLE, aRootId, aTagName).getMessage());
                return "[]";
            }

            widgetControllerList = WidgetControllerUtils.findByTagName(widgetController, aTagName, new ArrayList());
        }

        if (widgetControllerList.isEmpty()) {
            LOG.debug(NO_VIEW_BY_TAG_NAME_AVAILABLE, aRootId, aTagName);
            log(MessageFormatter.format(NO_VIEW_BY_TAG_NAME_AVAILABLE, aRootId, aTagName).getMessage());
            return "[]";
        }

        return createElementArrayToJsonString(widgetControllerList);
    }

    /**
     * Return the parent as a serialized JSON object as a string which represents the view by id.
     *
     * @param aId The ID of the view.
     * @return A serialized parent view JSON object as a string.
     * <p>If the parent is null the output is null.</p>
     */
    public String getParent(final String aId) {
        final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                getWidgetControllerById(aId);

        if (widgetController == null) {
            LOG.debug(NO_VIEW_BY_ID_AVAILABLE, aId);
            log(MessageFormatter.format(NO_VIEW_BY_ID_AVAILABLE, aId).getMessage());
            return null;
        }

        // Only the direct parent is serialized; a widget without a parent yields null.
        final AbstractWidgetController<? extends WidgetModel, ? extends View> parent =
                widgetController.getParent();

        if (parent == null) {
            LOG.debug(NO_PARENT_AVAILABLE, aId);
            log(MessageFormatter.format(NO_PARENT_AVAILABLE, aId).getMessage());
            return null;
        }

        return createElementAsJsonString(parent);
    }

    /**
     * Return the children as a serialized JSON object as a string which represents the view by id.
     *
     * @param aId The ID of the view.
     * @return A serialized children view JSON object as a string.
     * <code>[{childrenElement1}, ..., {childrenElementN}]</code>
     */
    public String getChildren(final String aId) {
        final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                getWidgetControllerById(aId);

        if (widgetController == null) {
            LOG.debug(NO_VIEW_BY_ID_AVAILABLE, aId);
            log(MessageFormatter.format(NO_VIEW_BY_ID_AVAILABLE, aId).getMessage());
            return "[]";
        }

        // An unknown id and a widget without children both give [].
        final List<AbstractWidgetController<? extends WidgetModel, ? extends View>> childrenWidgetControllerList =
                WidgetControllerUtils.getChildren(widgetController);

        if (childrenWidgetControllerList.isEmpty()) {
            LOG.debug(NO_CHILDREN_AVAILABLE, aId);
            log(MessageFormatter.format(NO_CHILDREN_AVAILABLE, aId).getMessage());
            return "[]";
        }

        return createElementArrayToJsonString(childrenWidgetControllerList);
    }

    /**
     * Start an animation by ID.
     *
     * @param aId The ID of the animated widget.
     */
    public void startAnimation(final String aId) {
        final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                getWidgetControllerById(aId);

        if (widgetController == null) {
            LOG.debug(NO_VIEW_BY_ID_AVAILABLE, aId);
            log(MessageFormatter.format(NO_VIEW_BY_ID_AVAILABLE, aId).getMessage());
            return;
        }

        // The lookup runs on the calling thread; only the start call is posted to the main looper,
        // so this returns before the animation starts.
        mHandler.post(() -> runStartAnimation(widgetController));
    }

    static void runStartAnimation(final AbstractWidgetController aWidgetController) {
        // Runs on the main looper with the controller found earlier.
        aWidgetController.getAnimationController().start();
    }

    /**
     * Stop an animation by ID.
     *
     * @param aId The ID of the animated widget.
     */
    public void stopAnimation(final String aId) {
        final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                getWidgetControllerById(aId);

        if (widgetController == null) {
            LOG.debug(NO_VIEW_BY_ID_AVAILABLE, aId);
            log(MessageFormatter.format(NO_VIEW_BY_ID_AVAILABLE, aId).getMessage());
            return;
        }

        // Same pattern as startAnimation: look up now, stop later on the main looper.
        mHandler.post(() -> runStopAnimation(widgetController));
    }

    static void runStopAnimation(final AbstractWidgetController aWidgetController) {
        aWidgetController.getAnimationController().stop();
    }

    /**
     * Pause an animation by ID.
     *
     * @param aId The ID of the animated widget.
     */
    public void pauseAnimation(final String aId) {
        final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                getWidgetControllerById(aId);

        if (widgetController == null) {
            LOG.debug(NO_VIEW_BY_ID_AVAILABLE, aId);
            log(MessageFormatter.format(NO_VIEW_BY_ID_AVAILABLE, aId).getMessage());
            return;
        }

        // Same pattern as startAnimation, posting pause.
        mHandler.post(() -> runPauseAnimation(widgetController));
    }

    static void runPauseAnimation(final AbstractWidgetController aWidgetController) {
        aWidgetController.getAnimationController().pause();
    }

    /**
     * Resume an animation by ID.
     *
     * @param aId The ID of the animated widget.
     */
    public void resumeAnimation(final String aId) {
        final AbstractWidgetController<? extends WidgetModel, ? extends View> widgetController =
                getWidgetControllerById(aId);

        if (widgetController == null) {
            LOG.debug(NO_VIEW_BY_ID_AVAILABLE, aId);
            log(MessageFormatter.format(NO_VIEW_BY_ID_AVAILABLE, aId).getMessage());
            return;
        }

        // Same pattern as startAnimation, posting resume.
        mHandler.post(() -> runResumeAnimation(widgetController));
    }

    static void runResumeAnimation(final AbstractWidgetController aWidgetController) {
        aWidgetController.getAnimationController().resume();
    }

    /**
     * Needs a current engine; returns the values view of the story controller's scene map.
     */
    private Collection<SceneController> getSceneControllers() {
        final Map<String, SceneController> sceneControllers =
                mCurrentStorytellingEngine.getStoryController().getSceneControllers();

        return sceneControllers.values();
    }

    private AbstractWidgetController<? extends WidgetModel, ? extends View> getWidgetControllerById(
            final String aId) {
        // A null result means no widget has that id; every caller above checks for it.
        return mCurrentStorytellingEngine
                .findWidgetControllerById(aId);
    }

    /**
     * Joins element objects with a comma and space inside brackets; e.g. two widgets give [{…},
     * {…}]. An element that failed to serialize is null and appears as the text null, since
     * StringBuilder appends a null string that way.
     */
    private String createElementArrayToJsonString(
            final List<AbstractWidgetController<? extends WidgetModel, ? extends View>> aChildrenWidgets) {
        final Iterator<AbstractWidgetController<? extends WidgetModel, ? extends View>> iterator =
                aChildrenWidgets.iterator();

        if (!iterator.hasNext()) {
            return "[]";
        }

        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        // The first element goes in without a separator, and each later one gets ", " before it.
        sb.append(createElementAsJsonString(iterator.next()));

        while (iterator.hasNext()) {
            sb.append(", ");
            sb.append(createElementAsJsonString(iterator.next()));
        }

        sb.append(']');

        return sb.toString();
    }

    private String createElementAsJsonString(
            final AbstractWidgetController<? extends WidgetModel, ? extends View> aWidgetController) {
        // Stays null when building the JSON fails.
        String elementAsJsonString = null;
        final View view = aWidgetController.getView();
        final WidgetModel widgetModel = aWidgetController.getModel();

        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(ID, widgetModel.getId());
            jsonObject.put(TAG, widgetModel.getTag());

            // Without a view, size, position and rotation come from the model, both pivots are
            // JSON null and visible is false; with a view, its current values are used and visible
            // is true whenever a view exists.
            if (view == null) {
                jsonObject.put(HEIGHT, widgetModel.getHeight());
                jsonObject.put(WIDTH, widgetModel.getWidth());
                jsonObject.put(POSITION_X, widgetModel.getPositionX());
                jsonObject.put(POSITION_Y, widgetModel.getPositionY());
                jsonObject.put(ROTATION, widgetModel.getRotation());
                jsonObject.put(PIVOT_X, JSONObject.NULL);
                jsonObject.put(PIVOT_Y, JSONObject.NULL);
                jsonObject.put(VISIBLE, false);
            } else {
                // Height and width come from the last layout, so they are 0 for a view not yet
                // laid out.
                jsonObject.put(HEIGHT, view.getHeight());
                jsonObject.put(WIDTH, view.getWidth());
                jsonObject.put(POSITION_X, view.getX());
                jsonObject.put(POSITION_Y, view.getY());
                jsonObject.put(ROTATION, view.getRotation());
                jsonObject.put(PIVOT_X, view.getPivotX());
                jsonObject.put(PIVOT_Y, view.getPivotY());
                jsonObject.put(VISIBLE, true);
            }

            // toString(1) indents nested values by one space per level, so the result spans
            // several lines.
            elementAsJsonString = jsonObject.toString(1);
        } catch (final JSONException jsonException) {
            LOG.warn(COULD_NOT_CREATE_JSON_OBJECT, jsonException);
            error(MessageFormatter
                    .format(COULD_NOT_CREATE_JSON_OBJECT, jsonException).getMessage());
        }

        return elementAsJsonString;
    }
}
