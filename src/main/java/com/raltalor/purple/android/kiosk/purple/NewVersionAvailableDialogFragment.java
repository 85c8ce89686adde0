/*
 * Asks whether to update an issue or view its older version, identifying the issue by the id
 * stored in its arguments. newInstance stores the id and onCreate reads it back; both buttons then
 * look the issue up again in the current kiosk through loadIssue. Updating starts a download when
 * connected and shows the offline dialog otherwise. Viewing the old version either shows the
 * default fragment, opens the content or shows PaidIssueDialogFragment, depending on payment,
 * purchase and channel state. Dependencies are injected through the component during onAttach.
 * Lookup failures are only logged.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.issues.ChannelIssueKt;
import com.raltalor.purple.android.commons.connectivity.ConnectivityService;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.KioskPurchasesManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.tracking.events.issue.OpenIssueEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NewVersionAvailableDialogFragment extends KioskBaseDialogFragment {

    /**
     * Tag string exposed for callers that show this dialog.
     */
    public static final String TAG = "ap";
    private static final Logger LOGGER = LoggerFactory.getLogger(NewVersionAvailableDialogFragment.class);
    KioskSettings issueContentManager;
    KioskPurchasesManager kioskManager;
    KioskFragmentFactory issueNavigator;
    KioskManagerImpl kioskState;
    KioskContext kioskContext;
    ConnectivityService connectivityManager;
    KioskConfig purchaseManager;
    /**
     * Read from the arguments in onCreate; only the id is kept, so the issue is looked up again
     * each time a button is used.
     */
    private String issueId;

    public static NewVersionAvailableDialogFragment newInstance(Issue issue) {
        NewVersionAvailableDialogFragment fragment = new NewVersionAvailableDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARG_ISSUE_ID", issue.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments bundle set by newInstance; a fragment built another way has null
        // arguments and fails here.
        issueId = getArguments().getString("ARG_ISSUE_ID");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(AppResources.string.dialog_new_version_available_title).setMessage(AppResources.string.dialog_new_version_available_message).setPositiveButton(AppResources.string.issue_update, (dialog, which) -> {
            dialog.dismiss();
            // Connectivity is checked at click time, not when the dialog is built.
            if (connectivityManager.isConnected()) {
                updateIssue();
            } else {
                showUpdateRequiredDialog();
            }
        }).setNegativeButton(AppResources.string.dialog_new_version_available_view_old, (dialog, which) -> {
            dialog.dismiss();
            openIssue();
        }).create();
    }

    private Observable<Issue> loadIssue() {
        // defer postpones the kiosk lookup until subscription, so each button click searches the
        // kiosk as it is then; if the lookup yields null, RxJava 2 map rejects it and the error
        // consumer logs a warning.
        return Observable.defer(() -> kioskState.getKiosk().map(kiosk -> (Issue) KioskUtils.findIssueById(kiosk, issueId)));
    }

    private void updateIssue() {
        // The last observeOn decides where the consumers run, so startDownload and the warning
        // both run on the Android main thread.
        loadIssue().observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(issue -> this.issueContentManager.startDownload(issue), throwable -> LOGGER.warn("Could not update issue: {}", this.issueId));
    }

    private void openIssue() {
        loadIssue().observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(issue -> {
            Publication publication = issue.getPublication();
            boolean paid = issue.isPaid();
            boolean purchased = this.kioskManager.isPurchased(issue);
            boolean isChannel = KioskUtils.isChannelPublication(publication);
            // Example: a paid, unpurchased issue of a channel publication lands here and shows the
            // default fragment instead of opening.
            if (isChannel && paid && !purchased) {
                Fragment fragment = this.issueNavigator.createDefaultFragment();
                this.kioskContext.showFragment(fragment);
            } else if (!paid || purchased) {
                // The null argument leaves that position unset; the purchased flag goes into the
                // content arguments.
                Bundle arguments = KioskUtils.buildIssueArguments((ChannelItem) issue, (Integer) null, purchased);
                if (isChannel) {
                    // Channel issues get the channel presenter; other issues keep whatever
                    // presenter the arguments already choose.
                    arguments.putString("EXTRA_CONTENT_PRESENTER", "ChannelContentPresenter");
                }
                arguments.putBundle("EXTRA_CONTENT_METADATA", KioskUtils.buildIssueInfoArguments((ChannelItem) issue));
                // Opening uses both id and version, so the version now in the kiosk is what gets
                // opened.
                this.kioskContext.openContent(issue.getId(), issue.getVersion(), arguments);
                KioskListener kioskListener = this.kioskContext.getKioskListener();
                // The tracking event is sent only when a listener is registered.
                if (kioskListener != null) {
                    kioskListener.onFirstEvent(new OpenIssueEvent(issue));
                }
            } else {
                // purchaseMode is false, so that dialog's purchase button navigates to the
                // publication fragment instead of buying; it is added to this fragment's child
                // manager.
                PaidIssueDialogFragment.newInstance(issue, false, ChannelIssueKt.purchaseOptionsAvailable(issue, this.purchaseManager)).show(getChildFragmentManager(), PaidIssueDialogFragment.TAG);
            }
        }, throwable -> LOGGER.warn("Could not open issue: {}", this.issueId));
    }

    private void showUpdateRequiredDialog() {
        // Uses the parent fragment manager, not the child manager used for the paid-issue dialog.
        OfflineDialogFragment.newInstance().show(getFragmentManager(), OfflineDialogFragment.TAG);
    }
}
