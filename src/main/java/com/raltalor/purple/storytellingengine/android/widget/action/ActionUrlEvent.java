package com.raltalor.purple.storytellingengine.android.widget.action;

/** A link with an app action scheme, handed to the host's action URL handling. */
public class ActionUrlEvent extends StorytellingAction {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        name = url;
    }
}
