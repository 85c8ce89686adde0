/*
 * Loads the first issue of the first publication from the kiosk updates and either opens it at
 * once when it is already downloaded or shows a full-screen popup offering download, update,
 * mobile-data confirmation, progress, failure or retry. Kiosk, content-package and connectivity
 * callbacks only change the nested SingleIssueState, which keeps an issue state plus a set of flag
 * bits. Each of its updateUi calls hides every button and redraws the screen through this
 * fragment's show/hide helpers in a fixed precedence, and it must run on the main thread. The
 * state is written to and read back from the saved-instance bundle, so the same popup returns
 * after recreation. Opening the issue removes the controller listener and finishes the hosting
 * activity.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.MenuLockHost;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.util.ActivityUtils;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.db.KioskStore;

import io.reactivex.functions.Function;

import java.util.BitSet;
import java.util.EnumSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment displaying download button for single issue kiosks
 */
public class PurpleSingleIssueKioskFragment extends BasePurpleKioskFragment implements View.OnClickListener, ContentManagerListener, KioskManager.KioskListener, KioskIssueInfoView.DownloadConfirmationCallback {

    /**
     * Logs sync errors, load failures and each issue passed to handleIssue.
     */
    private static final Logger LOG = LoggerFactory.getLogger(PurpleSingleIssueKioskFragment.class);

    KioskStore kioskStore;

    /**
     * Created with this fragment so that updateUi can call back into the show/hide helpers; those
     * helpers touch the view fields, so redraws need the view to exist.
     */
    private final SingleIssueState uiState = new SingleIssueState(this);

    /**
     * Shown alone by showProgress, which is used while the issue state is UNKNOWN or AVAILABLE;
     * showPopup swaps it for popupContainer.
     */
    protected ViewGroup progressContainer;

    protected ViewGroup popupContainer;

    protected KioskIssueInfoView issueInfoView;

    protected TextView popupTitle;

    protected TextView popupContent;

    protected TextView issuePagesAndSize;

    /**
     * Visible only in the NEEDS_UPDATE popup; clicking it records the check time and opens the
     * already downloaded version.
     */
    protected Button skipUpdateButton;

    /**
     * No click listener is set on this control here; updateUi only changes its visibility.
     */
    protected Button issueControlButton;

    protected Button cancelDownloadButton;

    /**
     * Confirm and cancel appear together while a mobile-data download waits for approval.
     */
    protected Button confirmDownloadButton;

    protected Button retryButton;

    protected ProgressBar progressBar;

    protected ImageView iconView;

    /**
     * Current issue, null until loadSingleIssue delivers one; openIssue and the package-state
     * handler do nothing while it is null.
     */
    private Issue issue;

    /**
     * Download action handed over by confirmDownload and held until the user confirms, when it is
     * posted, or cancels, when it is dropped.
     */
    private Runnable pendingAction;

    @Override
    protected void setComponent(PurpleKioskContextActivityComponent component) {
        // Lets the activity component inject this fragment's dependencies.
        component.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_single_issue, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressContainer = (ViewGroup) ViewUtils.findView(view, R.id.container_progress);

        popupContainer = (ViewGroup) ViewUtils.findView(view, R.id.container_popup);

        popupTitle = (TextView) ViewUtils.findView(view, R.id.txt_popup_title);
        popupContent = (TextView) ViewUtils.findView(view, R.id.txt_popup_content);
        issuePagesAndSize = (TextView) ViewUtils.findView(view, R.id.txt_issue_pages_and_size);

        issueInfoView = (KioskIssueInfoView) ViewUtils.findView(view, R.id.view_issue_info);
        // Registers this fragment as the info view's confirmation callback, which answers through
        // shouldConfirmDownload and confirmDownload.
        issueInfoView.setDownloadConfirmationCallback(this);

        iconView = (ImageView) ViewUtils.findView(view, R.id.img_icon);

        progressBar = (ProgressBar) ViewUtils.findView(view, R.id.progress_downloading);
        // Tints the download progress bar through KioskUtils.
        KioskUtils.applyProgressColor(progressBar);

        skipUpdateButton = (Button) ViewUtils.findView(view, R.id.btn_skip_update);
        skipUpdateButton.setOnClickListener(this);

        issueControlButton = (Button) ViewUtils.findView(view, R.id.btn_issue_control);

        cancelDownloadButton = (Button) ViewUtils.findView(view, R.id.btn_cancel_download);
        cancelDownloadButton.setOnClickListener(this);

        confirmDownloadButton = (Button) ViewUtils.findView(view, R.id.btn_confirm_download);
        confirmDownloadButton.setOnClickListener(this);

        retryButton = (Button) ViewUtils.findView(view, R.id.btn_retry);
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the flags and issue state before the first redraw; a null bundle keeps the
        // defaults (UNKNOWN, no flags), which show the plain progress view.
        uiState.restoreState(savedInstanceState);

        // Recomputes the offline bit from the current connectivity instead of keeping the saved
        // bit, then redraws.
        updateDownloadUi();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Listeners are attached only while started and are removed in onStop in reverse order.
        kioskSettings.addListener(this);
        kioskController.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Locks the host's menu when the activity supports menu locking.
        if (getActivity() instanceof MenuLockHost) {
            ((MenuLockHost) getActivity()).lockMenu();
        }

        AppCompatActivity activity = ActivityUtils.getAppCompatActivity(this);
        android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();

        // Colours the status bar with the splash background colour and hides the action bar when
        // there is one.
        applyStatusBarColor(activity);

        if (actionBar != null) {
            actionBar.hide();
        }

        // Re-checks the last known issue, so an issue that finished downloading while paused opens
        // at once; otherwise the popup is rebuilt from the current settings.
        if (issue != null) {
            handleIssue(issue);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the issue state name and the flag bits so restoreState can rebuild the screen.
        uiState.saveState(outState);
    }

    @Override
    public void onStop() {
        kioskController.removeListener(this);
        kioskSettings.removeListener(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unbinds the issue view while the reference is still set.
        issueInfoView.unbind();

        super.onDestroyView();
    }

    /**
     * Detaches every click and confirmation listener before dropping the view references, so no
     * view keeps a path back to this fragment.
     */
    @Override
    protected void clearViews() {
        progressContainer = null;
        popupContainer = null;

        popupTitle = null;
        popupContent = null;
        issuePagesAndSize = null;

        if (issueInfoView != null) {
            issueInfoView.setDownloadConfirmationCallback(null);
            issueInfoView = null;
        }

        iconView = null;

        progressBar = null;

        if (skipUpdateButton != null) {
            skipUpdateButton.setOnClickListener(null);
            skipUpdateButton = null;
        }

        issueControlButton = null;

        if (cancelDownloadButton != null) {
            cancelDownloadButton.setOnClickListener(null);
            cancelDownloadButton = null;
        }
        if (confirmDownloadButton != null) {
            confirmDownloadButton.setOnClickListener(null);
            confirmDownloadButton = null;
        }
        if (retryButton != null) {
            retryButton.setOnClickListener(null);
            retryButton = null;
        }
    }

    @Override
    public void onDestroy() {
        kioskController.removeListener(this);

        super.onDestroy();
    }

    @Override
    public void onKioskSyncStarted() {
        // A new sync clears any error or missing-content bit, so the retry popup gives way while
        // the sync runs.
        uiState.clearContentFlags();

        uiState.updateUi();
    }

    @Override
    public void onKioskSyncError(KioskManager.ErrorType errorType, Exception error, Kiosk currentKiosk) {
        LOG.warn("onKioskSyncError[errorType={}, error={}, currentKiosk={}]", errorType, error, currentKiosk);

        // A content error sends updateUi to the no-content popup with a retry button, unless the
        // offline popup takes precedence.
        uiState.markContentError();

        uiState.updateUi();
    }

    /**
     * This and the next two kiosk callbacks do nothing; the screen reacts only to sync start, sync
     * error and kiosk updates.
     */
    @Override
    public void onKioskNotAvailable() {
    }

    @Override
    public void onCategorySelectionNeeded() {
    }

    @Override
    public void onKioskSyncFinished() {
    }

    @Override
    public void onKioskUpdated(Kiosk kiosk) {
        // Every kiosk update reloads the single issue from scratch.
        loadSingleIssue();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_skip_update) {
            // Stores the current time under the last-check preference key, then opens the
            // downloaded issue without updating it.
            taskRunner.putLong(getString(R.string.pref_last_single_issue_kiosk_check), System.currentTimeMillis());
            openIssue();
        } else if (viewId == R.id.btn_confirm_download) {
            // Clearing the waiting bit first removes the mobile-data prompt before the download
            // starts.
            uiState.clearWaitingForWifi();

            uiState.updateUi();

            if (pendingAction != null) {
                // Run the download that waited for confirmation
                view.post(pendingAction);
                // Posting defers the download until after this click handler returns; clearing the
                // field keeps a second confirm from starting it again.
                pendingAction = null;
            }
        } else if (viewId == R.id.btn_cancel_download) {
            uiState.clearWaitingForWifi();
            // Cancelling also clears the downloading and failed bits, so the screen falls back to
            // the download or update popup for the issue state; the waiting action is dropped.
            uiState.markDownloadCancelled();

            uiState.updateUi();

            pendingAction = null;
        } else if (viewId == R.id.btn_retry) {
            // Asks the controller to sync again; the retry popup stays until a sync start or a
            // successful load clears the content bits.
            retryKioskSync();
        }
    }

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int percentDownloaded, long totalBytes, long downloadedBytes) {
        // Shows the scaled percentage: if scaleProgress returns 42, the text reads "... 42%". The
        // second argument is true for the download phase and false for post-processing.
        issuePagesAndSize.setText(String.format("... %d%%", DeviceUtils.scaleProgress(percentDownloaded, true)));
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int percentProcessed, long totalBytes, long downloadedBytes) {
        issuePagesAndSize.setText(String.format("... %d%%", DeviceUtils.scaleProgress(percentProcessed, false)));
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object object) {
        // Ignores packages other than the current issue, and every package while no issue is
        // loaded.
        if (issue == null || !contentPackage.getId().equals(issue.getId())) {
            return;
        }

        switch (newState) {
            case DOWNLOAD_QUEUED:
                // Queued clears the old size text, then falls through to the same downloading
                // handling as in-progress and post-processing.
                issuePagesAndSize.setText("");
                // fall through
            case DOWNLOAD_IN_PROGRESS:
            case DOWNLOAD_POST_PROCESSING:
                uiState.markDownloading();
                uiState.updateUi();
                break;
            case DOWNLOAD_COMPLETE:
                // Clears the download bits and marks the issue available, which shows the progress
                // view, then opens the issue and finishes the activity.
                uiState.markDownloadComplete();
                uiState.setAvailable();
                uiState.updateUi();
                openIssue();
                break;
            case DOWNLOAD_CANCELLED:
                uiState.markDownloadCancelled();
                uiState.updateUi();
                break;
            case DOWNLOAD_FAILED:
                // The failed bit outranks the wifi and downloading bits in updateUi, so the failed
                // popup with the issue control is shown.
                uiState.markDownloadFailed();
                uiState.updateUi();
                break;
        }
    }

    @Override
    public void onConnectivityChanged(NetworkType networkType) {
        super.onConnectivityChanged(networkType);

        // A connectivity change only toggles the offline bit and redraws.
        updateDownloadUi();
    }

    @Override
    public void onDisconnected() {
        super.onDisconnected();

        updateDownloadUi();
    }

    @Override
    public boolean shouldConfirmDownload() {
        // Connected over mobile data gives true; wifi gives false; no connection gives false.
        return connectivityListener.isConnected() && !connectivityListener.isWifi();
    }

    @Override
    public void confirmDownload(Runnable runnable) {
        uiState.markWaitingForWifi();
        // updateUi checks the failed bit before the waiting bit; if it stayed set, the failed
        // popup would hide the mobile-data prompt.
        uiState.clearDownloadFailed();

        // Replaces any earlier pending action.
        pendingAction = runnable;

        uiState.updateUi();
    }

    protected void setPopupContent(@StringRes int resourceId) {
        popupContent.setText(resourceId);
    }

    protected void setPopupTitle(@StringRes int resourceId) {
        popupTitle.setText(resourceId);
    }

    /**
     * The progress and popup containers are mutually exclusive; this helper and showPopup each
     * show one and hide the other.
     */
    protected void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        popupContainer.setVisibility(View.GONE);
    }

    protected void showPopup() {
        progressContainer.setVisibility(View.GONE);
        popupContainer.setVisibility(View.VISIBLE);
    }

    /**
     * updateUi calls this first, so only the buttons that its chosen branch shows stay visible.
     */
    protected void hideAllButtons() {
        issueControlButton.setVisibility(View.GONE);
        skipUpdateButton.setVisibility(View.GONE);
        cancelDownloadButton.setVisibility(View.GONE);
        confirmDownloadButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    protected void showIssueControl() {
        issueControlButton.setVisibility(View.VISIBLE);
    }

    protected void showSkipButton() {
        skipUpdateButton.setVisibility(View.VISIBLE);
    }

    protected void showCancelAndConfirm() {
        cancelDownloadButton.setVisibility(View.VISIBLE);
        confirmDownloadButton.setVisibility(View.VISIBLE);
    }

    protected void showRetry() {
        retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Showing an icon also hides the progress bar, which shares its place.
     */
    protected void showIcon(@DrawableRes int resourceId) {
        progressBar.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(resourceId);
    }

    protected void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    protected void showPagesText() {
        issuePagesAndSize.setVisibility(View.VISIBLE);
    }

    protected void hidePagesText() {
        issuePagesAndSize.setVisibility(View.GONE);
    }

    protected void retryKioskSync() {
        kioskController.updateKiosk();
    }

    /**
     * Takes the first publication emitted by the kiosk update stream, then that publication's
     * first issue. firstOrError turns an empty stream or an empty issue list into
     * NoSuchElementException. Both callbacks run on the thread the stream emits on, and updateUi
     * throws off the main thread.
     */
    private void loadSingleIssue() {
        kioskController
                .kioskUpdates()
                .flatMap(kiosk -> io.reactivex.Observable.fromIterable(kiosk.getPublications()))
                .firstOrError()
                .flatMap((Function<Publication, io.reactivex.SingleSource<Issue>>) publication -> io.reactivex.Observable.fromIterable(publication.getIssues()).firstOrError())
                .subscribe(issue -> {
                    // A successful load clears the content bits before handling the issue, so an
                    // earlier retry popup disappears.
                    uiState.clearContentFlags();

                    uiState.updateUi();

                    handleIssue(issue);
                }, error -> {
                    LOG.error("Error loading single issue kiosk", error);

                    // No publication or no issue marks content as missing; any other error marks a
                    // content error. Both lead to the retry popup.
                    if (error instanceof NoSuchElementException) {
                        uiState.markContentMissing();
                    } else {
                        uiState.markContentError();
                    }

                    uiState.updateUi();
                });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyStatusBarColor(AppCompatActivity activity) {
        // The status bar colour can only be set from Lollipop on; older devices keep their default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.splash_background_color));
        }
    }

    private void handleIssue(Issue issue) {
        LOG.debug("handleIssue[issue={}]", issue);

        this.issue = issue;

        // An already downloaded issue is marked available and opened, skipping the popup.
        if (kioskSettings.isDownloaded(issue)) {
            uiState.setAvailable();

            openIssue();
        } else {
            // These are the imported kiosk IssueState constants used for the settings lookup, not
            // the nested enum inside SingleIssueState.
            Set<IssueState> downloadStates = EnumSet.of(IssueState.DOWNLOADING, IssueState.DOWNLOAD_QUEUED, IssueState.POST_PROCESSING);

            // Shows the content length as a file size until download progress overwrites the text.
            issuePagesAndSize.setText(DeviceUtils.formatFileSize(issue.getContentLength()));

            IssueState issueState = kioskSettings.getIssueState(issue);
            // OUTDATED becomes NEEDS_UPDATE, which offers update or skip; a queued, downloading or
            // post-processing issue shows the downloading popup again; any other state shows the
            // download offer.
            if (issueState == IssueState.OUTDATED) {
                uiState.setNeedsUpdate();
            } else if (downloadStates.contains(issueState)) {
                uiState.markDownloading();
                uiState.setUnavailable();
            } else {
                uiState.setUnavailable();
            }

            // Binds the issue to the info view in single-issue mode and passes this fragment to
            // it.
            issueInfoView.displayIssue(issue, this, KioskIssueInfoView.DisplayMode.SINGLE_ISSUE);

            uiState.updateUi();
        }
    }

    private void openIssue() {
        // Without an issue nothing happens and the fragment stays open.
        if (issue != null) {
            // stop listening before leaving

            kioskController.removeListener(this);

            // Builds the open arguments from the issue and adds its info bundle under
            // EXTRA_CONTENT_METADATA, then hands both to the kiosk context with the issue id and
            // version.
            Bundle arguments = KioskUtils.buildIssueArguments((ChannelItem) issue, null, true);

            arguments.putBundle("EXTRA_CONTENT_METADATA", KioskUtils.buildIssueInfoArguments(issue));

            ((KioskActivity) requireActivity()).getKioskContext().openContent(issue.getId(), issue.getVersion(), arguments);

            // Finishes the hosting activity once the content has been requested.
            getActivity().finish();
        }
    }

    private void updateDownloadUi() {
        if (!connectivityListener.isConnected()) {
            uiState.markOffline();
        } else {
            uiState.clearOffline();
        }

        uiState.updateUi();
    }

    @Override
    @Nullable
    public BackStackListener.ToolbarState getToolbarState() {
        // No toolbar state is supplied for this screen.
        return null;
    }

    /**
     * This and the following host callbacks do nothing on this screen.
     */
    public void onShown() {

    }

    public void onFragmentChanged(Fragment fragment) {

    }

    @Override
    public void loadState(Bundle savedInstanceState) {

    }

    public void onHidden() {

    }

    public void onReselected() {

    }

    /**
     * Keeps what the screen should show as one issue state plus six flag bits: 0 offline, 1
     * downloading, 2 waiting for wifi approval, 3 download failed, 4 content error, 5 content
     * missing. The mark, clear and set methods only change this state; nothing changes on screen
     * until updateUi.
     */
    static class SingleIssueState {

        private final PurpleSingleIssueKioskFragment fragment;

        /**
         * Starts as UNKNOWN, which shows the plain progress view until a load sets another state.
         */
        private IssueState issueState;

        private BitSet flags;

        SingleIssueState(PurpleSingleIssueKioskFragment fragment) {
            this.fragment = fragment;

            issueState = IssueState.UNKNOWN;
            // Sized for bit indices 0 to 5.
            flags = new BitSet(5 + 1);
        }

        public void saveState(Bundle outState) {
            outState.putString("STATE_ISSUE_STATE", issueState.name());
            // BitSet is Serializable, so the whole flag set goes into the bundle as one value.
            outState.putSerializable("STATE_FLAGS", flags);
        }

        public void restoreState(Bundle savedInstanceState) {
            if (savedInstanceState == null) {
                return;
            }

            if (savedInstanceState.containsKey("STATE_ISSUE_STATE")) {
                // valueOf reads back the name that saveState wrote; a name that is not a constant
                // would throw IllegalArgumentException.
                issueState = IssueState.valueOf(savedInstanceState.getString("STATE_ISSUE_STATE"));
            }

            if (savedInstanceState.containsKey("STATE_FLAGS")) {
                flags = (BitSet) savedInstanceState.getSerializable("STATE_FLAGS");
            }
        }

        public void setNeedsUpdate() {
            issueState = IssueState.NEEDS_UPDATE;
        }

        public void setUnavailable() {
            issueState = IssueState.UNAVAILABLE;
        }

        public void setAvailable() {
            issueState = IssueState.AVAILABLE;
        }

        public void markOffline() {
            flags.set(0);
        }

        public void clearOffline() {
            flags.clear(0);
        }

        /**
         * Starting a download clears the failed bit, so a retry after a failure shows progress
         * again.
         */
        public void markDownloading() {
            flags.set(1);
            flags.clear(3);
        }

        /**
         * Complete and cancel both clear the downloading and failed bits and leave the wifi bit to
         * the caller.
         */
        public void markDownloadComplete() {
            flags.clear(1);
            flags.clear(3);
        }

        public void markDownloadCancelled() {
            flags.clear(1);
            flags.clear(3);
        }

        public void markDownloadFailed() {
            flags.clear(1);
            flags.set(3);
        }

        public void clearDownloadFailed() {
            flags.clear(3);
        }

        public void markWaitingForWifi() {
            flags.set(2);
        }

        public void clearWaitingForWifi() {
            flags.clear(2);
        }

        public void markContentError() {
            flags.set(4);
        }

        public void clearContentError() {
            flags.clear(4);
        }

        public void markContentMissing() {
            flags.set(5);
        }

        /**
         * Clears only the two content bits; the download and connectivity bits stay.
         */
        public void clearContentFlags() {
            flags.clear(5);
            flags.clear(4);
        }

        /**
         * Redraws the whole screen in a fixed precedence: offline unless failed, then no-content
         * when bit 4 or 5 is set, then failed, waiting for wifi, downloading, and last the issue
         * state. For example, bits {0,3} skip the offline popup and show the failed popup with the
         * issue control, while {0} alone shows the offline popup with no buttons.
         */
        public void updateUi() {
            checkMainThread();

            fragment.hideAllButtons();

            if (flags.get(0) && !flags.get(3)) {
                fragment.showPopup();
                fragment.setPopupTitle(R.string.single_issue_offline_title);
                fragment.setPopupContent(R.string.single_issue_offline_message);
                fragment.showIcon(R.drawable.ic_no_connection);
                fragment.hidePagesText();
            } else if (!flags.get(5) && !flags.get(4)) {
                if (flags.get(3)) {
                    fragment.showPopup();
                    fragment.setPopupTitle(R.string.single_issue_download_failed_title);
                    fragment.setPopupContent(R.string.single_issue_download_failed_message);
                    fragment.showIcon(R.drawable.ic_error);
                    fragment.hidePagesText();
                    fragment.showIssueControl();
                } else if (flags.get(2)) {
                    fragment.showPopup();
                    fragment.setPopupTitle(R.string.single_issue_no_wifi_title);
                    fragment.setPopupContent(R.string.single_issue_no_wifi_message);
                    fragment.showIcon(R.drawable.ic_wifi);
                    fragment.hidePagesText();
                    fragment.showCancelAndConfirm();
                } else if (flags.get(1)) {
                    fragment.showPopup();
                    fragment.setPopupTitle(R.string.single_issue_downloading_title);
                    fragment.setPopupContent(R.string.single_issue_downloading_message);
                    fragment.showProgressBar();
                    fragment.showPagesText();
                    fragment.showIssueControl();
                } else {
                    // With no flag bit in play, the issue state alone chooses the popup.
                    switch (issueState) {
                        case NEEDS_UPDATE:
                            fragment.showPopup();
                            fragment.setPopupTitle(R.string.single_issue_update_title);
                            fragment.setPopupContent(R.string.single_issue_update_message);
                            fragment.showIcon(R.drawable.ic_update);
                            fragment.showPagesText();
                            fragment.showIssueControl();
                            fragment.showSkipButton();
                            break;
                        case UNAVAILABLE:
                            fragment.showPopup();
                            fragment.setPopupTitle(R.string.single_issue_download_title);
                            fragment.setPopupContent(R.string.single_issue_download_message);
                            fragment.showIcon(R.drawable.ic_download);
                            fragment.showPagesText();
                            fragment.showIssueControl();
                            break;
                        case UNKNOWN:
                        case AVAILABLE:
                            fragment.showProgress();
                            break;
                    }
                }
            } else {
                // Bit 4 or 5 is set: the no-content popup, whose only button is retry.
                fragment.showPopup();
                fragment.setPopupTitle(R.string.single_issue_no_content_title);
                fragment.setPopupContent(R.string.single_issue_no_content_message);
                fragment.showIcon(R.drawable.ic_error);
                fragment.hidePagesText();
                fragment.showRetry();
            }
        }

        private static void checkMainThread() {
            // Compares the main looper with the current thread's looper; a thread without a looper
            // gets null and also fails this check.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                throw new IllegalStateException("updateUi must be called from main UI thread, but was " + Thread.currentThread());
            }
        }

        /**
         * The current state of an issue, e.g. whether its data is available on the device or needs to be downloaded
         */
        protected enum IssueState {

            /**
             * The default before any issue has been checked; shows the progress view.
             */
            UNKNOWN,

            /**
             * Not on the device; the download offer is shown.
             */
            UNAVAILABLE,

            /**
             * Downloaded but outdated; update or skip is offered.
             */
            NEEDS_UPDATE,

            /**
             * Downloaded; only the progress view shows while the issue opens.
             */
            AVAILABLE

        }

    }

}
