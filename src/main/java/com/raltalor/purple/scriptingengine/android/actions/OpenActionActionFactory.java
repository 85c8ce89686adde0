package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.action.OpenEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenActionActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        OpenEvent event = new OpenEvent(json.getString("url"));
        event.setExternal(json.optBoolean("external"));
        event.setModal(json.optBoolean("modal"));
        event.setAnimate(json.optBoolean("animate", true));
        return event;
    }
}
