package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpToPageActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        return new JumpToPageEvent(json.getString("pageId"), json.optInt("index", -1));
    }
}
