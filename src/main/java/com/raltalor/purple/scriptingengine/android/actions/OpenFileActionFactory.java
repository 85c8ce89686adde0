/*
 * Turns a JSON action description into an open-file action that carries a path and a target.
 */
package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class OpenFileActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        STOpenFileAction action = new STOpenFileAction();
        action.setPath(json.getString("path"));
        // The target defaults to "internal" and is upper-cased with Locale.ROOT, so any letter
        // case matches. A name with no matching Target constant makes valueOf throw
        // IllegalArgumentException.
        action.setTarget(STOpenFileAction.Target.valueOf(json.optString("target", "internal").toUpperCase(Locale.ROOT)));
        return action;
    }
}
