/*
 * Builds the pause command for the audio named by "audioId" in the action's JSON.
 */
package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.action.AudioAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

public class PauseAudioActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when "audioId" is missing, so no action is built without
        // an id.
        return new AudioAction(AudioAction.Command.PAUSE, json.getString("audioId"));
    }
}
