package com.raltalor.purple.android.content;

@kotlin.i(a = "\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\u00002\u00020\u0001J \u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u00052\u0006\u0010\u0006\u001a\u00020\u00072\u0006\u0010\b\u001a\u00020\tH'\u00a8\u0006\n", b = {"Lcom/raltalor/purple/android/content/DownloadPostProcessor;",
        "", "postProcess", "", "contentPackage", "Lcom/raltalor/purple/android/content/ContentPackage;",
        "contentPackageFolder", "Ljava/io/File;", "downloadListener",
        "Lcom/raltalor/purple/android/content/DownloadListener;", "content-api_release"})
public abstract interface DownloadPostProcessor {
    /**
     * Allows custom post processing on downloaded content packages
     * @param contentPackage
     *         the content package to process
     * @param contentPackageFolder
     *         the folder of the downloaded content package
     * @param downloadListener
     *         the download listener
     * @throws ExtractionException
     */
    public abstract void postProcess(com.raltalor.purple.android.content.ContentPackage contentPackage, java.io.File contentPackageFolder, com.raltalor.purple.android.content.DownloadListener downloadListener) throws com.raltalor.purple.android.content.ExtractionException;
    
}
