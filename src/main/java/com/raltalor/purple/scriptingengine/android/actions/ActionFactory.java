package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

/** Makes the action a script fires, or a widget runs on a tap, from its JSON description. */
public interface ActionFactory {

    StorytellingAction createActionFromJson(JSONObject json) throws JSONException;
}
