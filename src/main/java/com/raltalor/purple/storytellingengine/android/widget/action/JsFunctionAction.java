package com.raltalor.purple.storytellingengine.android.widget.action;

/** Calls a function of the content's global script, named by the action's name, with its arguments. */
public class JsFunctionAction extends StorytellingAction {

    private final Object[] args;

    public JsFunctionAction(String functionName, Object[] args) {
        this.args = args;
        name = functionName;
    }

    public Object[] getArgs() {
        return args;
    }
}
