package com.raltalor.purple.storytellingengine.android.widget;

/** The live values of an output, written into user properties. */
public abstract class Output {

    private final OutputModel model;

    protected Output(OutputModel model) {
        this.model = model;
    }

    public OutputModel getModel() {
        return model;
    }

    public abstract void fillUserProperties(UserProperties userProperties);
}
