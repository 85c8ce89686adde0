package com.raltalor.purple.android.kiosk;

/**
 * Download state of an issue's content as the kiosk shows it.
 */
public enum IssueState {
    UNKNOWN,
    UNAVAILABLE,
    AVAILABLE,
    DOWNLOAD_QUEUED,
    DOWNLOADING,
    POST_PROCESSING,
    DOWNLOAD_CANCELLED,
    DOWNLOAD_FAILED,
    NEEDS_UPDATE,
    OUTDATED,
    CURRENT
}
