package com.raltalor.purple.android.app.menu;

/** Whether the menu shows the current-issue item, and whether that item is the active one. */
public class CurrentIssueState {

    private final boolean groupVisible;
    private final boolean itemActive;

    public CurrentIssueState(boolean groupVisible, boolean itemActive) {
        this.groupVisible = groupVisible;
        this.itemActive = itemActive;
    }

    public boolean isGroupVisible() { return groupVisible; }

    public boolean isItemActive() { return itemActive; }

    public CurrentIssueState copy(boolean groupVisible, boolean itemActive) {
        return new CurrentIssueState(groupVisible, itemActive);
    }
}
