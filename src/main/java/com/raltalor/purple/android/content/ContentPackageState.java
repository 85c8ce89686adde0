package com.raltalor.purple.android.content;

/**
 * The state of a content package in the content manager.
 */
public enum ContentPackageState {
    UNAVAILABLE,
    DOWNLOAD_QUEUED,
    DOWNLOAD_IN_PROGRESS,
    DOWNLOAD_POST_PROCESSING,
    DOWNLOAD_COMPLETE,
    DOWNLOAD_FAILED,
    DOWNLOAD_CANCELLED,
    INCOMPLETE
}
