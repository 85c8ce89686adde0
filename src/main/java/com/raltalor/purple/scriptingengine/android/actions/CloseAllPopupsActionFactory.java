package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.popup.WildcardPopupAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseAllPopupsActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        return new WildcardPopupAction();
    }
}
