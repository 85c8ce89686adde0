/*
 * Merges the menu manager's menu, current-issue state and active entry with config flags into one
 * AppMenuState and publishes it as LiveData on the main thread. The Rx subscription starts in the
 * constructor and lives until onCleared disposes it.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.menu.AppMenu;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.menu.CurrentIssueState;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.tracking.TrackingManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/** The menu with the flags and selection the drawer shows, from the menu manager and the config. */
public class AppMenuFragmentViewModel extends ViewModel {

    /**
     * Written only from the subscription below, on the main thread as MutableLiveData.setValue
     * requires; holds no value until the first combined state arrives.
     */
    private final MutableLiveData<AppMenuState> appMenuState = new MutableLiveData<>();
    private final TrackingManager trackingManager;
    private final Disposable subscription;

    public AppMenuFragmentViewModel(AppMenuManager appMenuManager, AppConfig appConfig, TrackingManager trackingManager) {
        this.trackingManager = trackingManager;
        // combineLatest emits nothing until all three sources have emitted once, then a new state
        // on every emission of any of them; the config flags are read again each time, while
        // hasSettings is always true.
        subscription = Flowable.combineLatest(appMenuManager.getAppMenu(), appMenuManager.getCurrentIssueState(), appMenuManager.getActiveMenuEntry(),
                (AppMenu menu, CurrentIssueState issueState, Optional<AppMenuEntry> entry) -> new AppMenuState(menu, appConfig.isKioskSearchEnabled(), true,
                        appConfig.isAppMenuStaticAppInfoEnabled(), issueState, entry))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appMenuState::setValue);
    }

    public LiveData<AppMenuState> getAppMenuState() {
        return appMenuState;
    }

    @Override
    protected void onCleared() {
        // Disposing stops the upstream flows from pushing states into a view model that is gone.
        subscription.dispose();
    }

    /**
     * An immutable snapshot of what the drawer shows; a new one is built for each change instead
     * of updating fields.
     */
    public static class AppMenuState {
        private final AppMenu appMenu;
        private final boolean searchEnabled;
        private final boolean hasSettings;
        private final boolean hasAppInfo;
        private final CurrentIssueState currentIssueState;
        private final Optional<AppMenuEntry> selectedMenuEntry;

        AppMenuState(AppMenu appMenu, boolean searchEnabled, boolean hasSettings, boolean hasAppInfo, CurrentIssueState currentIssueState, Optional<AppMenuEntry> selectedMenuEntry) {
            this.appMenu = appMenu;
            this.searchEnabled = searchEnabled;
            this.hasSettings = hasSettings;
            this.hasAppInfo = hasAppInfo;
            this.currentIssueState = currentIssueState;
            this.selectedMenuEntry = selectedMenuEntry;
        }

        public AppMenu getAppMenu() { return appMenu; }

        public boolean getSearchEnabled() { return searchEnabled; }

        public boolean getHasSettings() { return hasSettings; }

        public boolean getHasAppInfo() { return hasAppInfo; }

        public CurrentIssueState getCurrentIssueState() { return currentIssueState; }

        public Optional<AppMenuEntry> getSelectedMenuEntry() { return selectedMenuEntry; }
    }
}
