package com.raltalor.purple.android.commons.action;

/**
 * Marks a handler of app actions.
 */
public interface ActionHandler {
}
