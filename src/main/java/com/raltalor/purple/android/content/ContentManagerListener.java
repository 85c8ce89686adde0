package com.raltalor.purple.android.content;

/**
 * Hears the content manager's download progress and state changes, on the main thread.
 */
public interface ContentManagerListener {

    void onDownloadProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds);

    void onPostProcessingProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds);

    /**
     * @param error the DownloadException or ExtractionException of a failed download, else null
     */
    void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error);
}
