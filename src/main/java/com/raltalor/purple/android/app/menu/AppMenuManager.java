package com.raltalor.purple.android.app.menu;

import com.google.common.base.Optional;

import io.reactivex.Flowable;

/** Holds the app menu, its active entry and the current-issue item; filter handlers hide entries. */
public interface AppMenuManager {

    Flowable<Optional<AppMenuEntry>> getActiveMenuEntry();

    Flowable<AppMenu> getAppMenu();

    Flowable<CurrentIssueState> getCurrentIssueState();

    AppMenuEntry getMenuEntryForTargetUrl(String targetUrl);

    void refreshAppMenu();

    void setActiveMenuEntry(String targetUrl);

    void setCurrentIssueItemActive();

    void setCurrentIssueGroupVisible(boolean visible);

    void addFilterHandler(FilterHandler filterHandler);

    void removeFilterHandler(FilterHandler filterHandler);

    interface FilterHandler {
        /** True hides the entry. */
        boolean filterAppMenuEntry(AppMenuEntry appMenuEntry);
    }
}
