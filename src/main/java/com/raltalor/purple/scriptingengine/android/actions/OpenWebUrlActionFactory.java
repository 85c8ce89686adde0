package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class OpenWebUrlActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        STOpenWebUrlAction action = new STOpenWebUrlAction();
        action.setUrl(json.getString("url"));
        action.setTarget(STOpenWebUrlAction.Target.valueOf(json.optString("target", "internal").toUpperCase(Locale.ROOT)));
        // Inside the app the page has the browser's controls and close button, as a web page's own links have.
        action.setShowControls(true);
        action.setShowCloseButton(true);
        return action;
    }
}
