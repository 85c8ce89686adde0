package com.raltalor.purple.android.app;

/**
 * Marks a fragment that sets the toolbar of its activity.
 */
public interface ToolbarFragment {
}
