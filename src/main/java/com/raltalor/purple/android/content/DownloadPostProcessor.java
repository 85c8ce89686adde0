package com.raltalor.purple.android.content;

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
