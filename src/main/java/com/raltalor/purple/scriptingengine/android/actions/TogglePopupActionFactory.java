/*
 * Builds an action that toggles the popup named by "popupId" in the action's JSON.
 */
package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.popup.TogglePopupAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

public class TogglePopupActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        TogglePopupAction action = new TogglePopupAction();
        // getString throws JSONException when "popupId" is missing or null.
        action.setPopupId(json.getString("popupId"));
        return action;
    }
}
