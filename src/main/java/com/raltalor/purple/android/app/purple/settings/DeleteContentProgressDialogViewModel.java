/*
 * Produces a progress stream for deleting the packages of one storage path, one at a time.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.StoragePath;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/** Deletes every content package of a storage one after the other and reports the count so far. */
public final class DeleteContentProgressDialogViewModel extends ViewModel {

    private final ContentManager contentManager;

    public DeleteContentProgressDialogViewModel(ContentManager contentManager) {
        this.contentManager = contentManager;
    }

    public Observable<DeleteProgress> deleteContent(final StoragePath storagePath) {
        // defer reads the package list at subscription, and the copy keeps indexes fixed if the
        // manager's list changes meanwhile.
        return Observable.defer(() -> {
            final List<ContentPackage> packages = new ArrayList<>(contentManager.getContentPackages(storagePath));
            final int total = packages.size();
            // With three packages, range emits 1, 2, 3; each deletes package deleted-1 and then
            // emits 1/3, 2/3, 3/3, concatMap waiting for one deletion before starting the next. An
            // empty storage completes with no progress; a failed deletion ends the stream with its
            // error.
            return Observable.range(1, total).concatMap(deleted ->
                    contentManager.deleteContentPackage(packages.get(deleted - 1).getId()).andThen(Observable.just(new DeleteProgress(total, deleted))));
        });
    }

    public static final class DeleteProgress {
        private final int total;
        private final int deleted;

        DeleteProgress(int total, int deleted) {
            this.total = total;
            this.deleted = deleted;
        }

        public int getTotal() { return total; }

        public int getDeleted() { return deleted; }

        @Override
        public String toString() {
            return deleted + "/" + total;
        }
    }
}
