package com.raltalor.purple.android.content;

import java.io.File;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import kotlin.jvm.functions.Function1;

/**
 * Downloads content packages into storage paths, extracts them and keeps track of their state.
 */
public interface ContentManager {

    void addListener(ContentManagerListener listener);

    void removeListener(ContentManagerListener listener);

    /** Queues the download of a package into the storage path, unless it is already queued or running. */
    void startDownload(StoragePath storagePath, ContentPackage contentPackage);

    void cancelDownload(String id, int version);

    /** Deletes every version of the package from every storage path. */
    Completable deleteContentPackage(String id);

    ContentPackageState getContentPackageState(String id, int version);

    ContentPackageState getPackageState(StoragePath storagePath, ContentPackage contentPackage);

    /** The packages known on the storage path, in any state. */
    List<ContentPackage> getContentPackages(StoragePath storagePath);

    /** The directory that holds (or will hold) the files of the package. */
    File getContentDirectory(String id, int version);

    /** The storage path holding the package, or the first storage path. */
    Single<StoragePath> getStoragePath(String id);

    /** The internal storage path first, then the external ones. */
    List<StoragePath> getStoragePaths();

    Single<Boolean> isStorageAvailable(StoragePath storagePath);

    Scheduler getScheduler();

    /** Moves the completed packages that pass the filter; emits an indeterminate operation, then one per moved package. */
    Observable<MoveOperation> moveContent(StoragePath from, StoragePath to, Function1<? super ContentPackage, Boolean> filter);

    final class MoveOperation {
        private final int current;
        private final int amount;
        private final boolean indeterminate;

        public MoveOperation(int current, int amount, boolean indeterminate) {
            this.current = current;
            this.amount = amount;
            this.indeterminate = indeterminate;
        }

        public int getCurrent() {
            return current;
        }

        public int getAmount() {
            return amount;
        }

        public boolean isIndeterminate() {
            return indeterminate;
        }

        @Override
        public String toString() {
            return "MoveOperation{" + current + "/" + amount + (indeterminate ? ", indeterminate}" : "}");
        }
    }
}
