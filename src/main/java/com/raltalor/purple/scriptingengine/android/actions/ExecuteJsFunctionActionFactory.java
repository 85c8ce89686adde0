package com.raltalor.purple.scriptingengine.android.actions;

import com.raltalor.purple.storytellingengine.android.widget.action.JsFunctionAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteJsFunctionActionFactory implements ActionFactory {

    @Override
    public StorytellingAction createActionFromJson(JSONObject json) throws JSONException {
        JSONArray args = json.optJSONArray("args");
        Object[] values = new Object[args != null ? args.length() : 0];
        for (int i = 0; i < values.length; i++) {
            values[i] = args.get(i);
        }
        return new JsFunctionAction(json.getString("function"), values);
    }
}
