/*
 * Gives every ContentManagerListener callback an empty body, so a subclass overrides only the
 * events it needs; having no abstract methods, it is still abstract and must be subclassed to use.
 */
package com.raltalor.purple.android.content;

public abstract class ContentManagerListenerAdapter implements ContentManagerListener {

    @Override
    public void onDownloadProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds) {
    }

    @Override
    public void onPostProcessingProgress(ContentPackage contentPackage, int percentage, long bytesPerSecond, long remainingSeconds) {
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState, ContentPackageState newState, Object error) {
    }
}
