package com.raltalor.purple.android.app.purple.actions;

import com.raltalor.purple.android.app.actions.ActionSettings;

/** The action settings of TEST builds. */
public final class TestActionSettings implements ActionSettings {
}
