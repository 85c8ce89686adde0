/*
 * Shows a confirmation dialog for deleting one issue and, when the user presses OK, runs the
 * deletion as an RxJava chain. The issue is looked up again by id through the kiosk manager,
 * deleted, then re-emitted on the main thread so the kiosk listener can receive an
 * IssueDeletedEvent. The dialog closes when the chain completes or after an error is logged. The
 * manager and kiosk context fields are not assigned in this class; performInjection passes the
 * fragment to the component's inject method.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskListener;
import com.raltalor.purple.android.kiosk.purple.events.kiosk.issue.IssueDeletedEvent;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteIssueDialogFragment extends KioskBaseDialogFragment {

    private static final Logger LOG = LoggerFactory.getLogger(DeleteIssueDialogFragment.class);

    public static final String TAG = "u";

    private static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";

    private static final String ARG_ISSUE_DISPLAY_NAME = "ARG_ISSUE_DISPLAY_NAME";

    KioskManagerImpl issueManager;

    KioskContext kioskComponent;

    /**
     * Only the id and display name go into the arguments Bundle, not the Issue itself, so the
     * dialog can be rebuilt from the arguments alone when the fragment is recreated.
     */
    public static DeleteIssueDialogFragment newInstance(Issue issue) {
        DeleteIssueDialogFragment fragment = new DeleteIssueDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ISSUE_ID, issue.getId());
        args.putString(ARG_ISSUE_DISPLAY_NAME, issue.getDisplayName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final because the click lambda and the error consumer below both capture it.
        final String issueId = getArguments().getString(ARG_ISSUE_ID);
        String issueDisplayName = getArguments().getString(ARG_ISSUE_DISPLAY_NAME);

        return new AlertDialog.Builder(getActivity()).setTitle(AppResources.string.delete_issue_title)
            .setMessage(getString(AppResources.string.delete_issue_message_android, issueDisplayName)).setPositiveButton(android.R.string.ok,
                (dialog, which) -> {
                    // delete the issue, then emit it again so listeners can be notified
                    Observable<Issue> deletion = issueManager.getIssue(issueId)
                        .flatMap(issue -> issueManager.deleteIssue(issue).andThen(Observable.just(issue))).observeOn(
                            AndroidSchedulers.mainThread());

                    // Runs once per emitted issue, after deleteIssue has completed, because
                    // andThen only emits the issue once the deletion succeeds.
                    Consumer<Issue> onSuccess = (Issue issue) -> {
                        KioskListener listener = kioskComponent.getKioskListener();
                        // With no listener registered, the deletion still happens but no event is
                        // delivered.
                        if (listener != null) {
                            listener.onFirstEvent(new IssueDeletedEvent(issue));
                        }
                    };

                    // After an error RxJava never calls the completion action, so this path has to
                    // dismiss the dialog itself.
                    Consumer<Throwable> onError = (Throwable throwable) -> {
                        LOG.warn("Could not delete issue: {}", issueId, throwable);
                        dialog.dismiss();
                    };

                    // The three callbacks are the next, error and completion handlers; completion
                    // dismisses the dialog through DialogDismissAction.
                    deletion.subscribe(onSuccess, onError, DialogDismissAction.create(dialog));
                }).setNegativeButton(android.R.string.cancel, null).create();
    }

}
