package com.raltalor.purple.android.app.purple;

/**
 * An activity that holds its activity graph, for the fragments and dialogs it hosts.
 */
public interface ActivityComponentHolder {

    PurpleActivityComponent getActivityComponent();
}
