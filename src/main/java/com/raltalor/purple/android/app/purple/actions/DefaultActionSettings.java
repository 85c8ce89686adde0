package com.raltalor.purple.android.app.purple.actions;

import com.raltalor.purple.android.app.actions.ActionSettings;

/** The action settings of every release mode but TEST. */
public final class DefaultActionSettings implements ActionSettings {

    public static final DefaultActionSettings INSTANCE = new DefaultActionSettings();

    private DefaultActionSettings() {
    }
}
