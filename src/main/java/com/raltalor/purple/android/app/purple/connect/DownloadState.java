/*
 * Closed set of states: the private constructor lets only the three nested classes extend it, so
 * an instanceof check over Idle, Downloading and Error covers every case. Idle is one shared
 * instance; the other two carry the package or the message.
 */
package com.raltalor.purple.android.app.purple.connect;

import com.raltalor.purple.android.content.ContentPackage;

/**
 * What the download dialog shows: nothing started yet, a running download, or a failure message.
 */
public abstract class DownloadState {

    private DownloadState() {
    }

    public static final class Idle extends DownloadState {
        public static final Idle INSTANCE = new Idle();

        private Idle() {
        }
    }

    public static final class Downloading extends DownloadState {
        private final ContentPackage contentPackage;

        public Downloading(ContentPackage contentPackage) {
            this.contentPackage = contentPackage;
        }

        public ContentPackage getContentPackage() {
            return contentPackage;
        }
    }

    public static final class Error extends DownloadState {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
