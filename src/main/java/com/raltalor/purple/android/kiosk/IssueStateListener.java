package com.raltalor.purple.android.kiosk;

/**
 * Told when the download state of an issue's content changes.
 */
public interface IssueStateListener {

    void onIssueStateChanged(String contentId, IssueState newState);
}
