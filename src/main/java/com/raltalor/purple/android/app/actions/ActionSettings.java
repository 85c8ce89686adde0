package com.raltalor.purple.android.app.actions;

/**
 * The app's action settings: TEST builds get their own, every other release mode shares the
 * default ones (see PurpleModule.provideActionSettings). No member is called yet.
 */
public interface ActionSettings {
}
