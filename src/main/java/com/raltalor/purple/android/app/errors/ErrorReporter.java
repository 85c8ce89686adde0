package com.raltalor.purple.android.app.errors;

import io.reactivex.Observable;
import io.reactivex.subjects.ReplaySubject;

/**
 * Collects errors in the app's configuration files so a screen can show them. Errors reported
 * before a screen subscribes are replayed to it.
 */
public class ErrorReporter {

    private final ReplaySubject<ErrorReport> errors = ReplaySubject.create();

    public void report(ErrorReport error) {
        errors.onNext(error);
    }

    public Observable<ErrorReport> getErrors() {
        return errors;
    }

    /**
     * A file that could not be used; its name is the id, so one file gives one report dialog.
     */
    public static class ErrorReport {

        private final String fileName;

        private final Throwable cause;

        public ErrorReport(String fileName, Throwable cause) {
            this.fileName = fileName;
            this.cause = cause;
        }

        public String getId() {
            return fileName;
        }

        @Override
        public String toString() {
            return fileName + ": " + cause;
        }
    }

    /**
     * The file could not be read.
     */
    public static class ResourceLoadError extends ErrorReport {
        public ResourceLoadError(String fileName, Throwable cause) {
            super(fileName, cause);
        }
    }

    /**
     * The file was read but its content is not valid.
     */
    public static class FileParseError extends ErrorReport {
        public FileParseError(String fileName, Throwable cause) {
            super(fileName, cause);
        }
    }
}
