package com.raltalor.purple.android.content;

/**
 * The events of one download, from queueing to success, failure or cancellation.
 */
public interface DownloadListener {

    void onDownloadQueued(ContentPackage contentPackage);

    void onDownloadStarted(ContentPackage contentPackage);

    void onDownloadProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds);

    void onDownloadPostProcess(ContentPackage contentPackage);

    void onPostProcessProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds);

    void onDownloadSuccess(ContentPackage contentPackage);

    void onDownloadFailed(ContentPackage contentPackage, Exception e);

    /** Cancelled while queued. */
    void onPreDownloadCancelled(ContentPackage contentPackage);

    /** Cancelled while downloading, at the given percentage. */
    void onPostDownloadCancelled(ContentPackage contentPackage, int percentage);
}
