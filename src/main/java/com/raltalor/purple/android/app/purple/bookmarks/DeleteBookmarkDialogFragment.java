/*
 * Confirms the deletion of one bookmark. newInstance stores the item as a Parcelable argument, and
 * onCreateDialog reads it back and builds an alert. On OK the alert removes the item from the
 * injected ItemRepository on an io thread; cancel only dismisses.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.store.LibraryItem;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/** Asks before a bookmark is deleted; the list follows the store. */
public class DeleteBookmarkDialogFragment extends AppBaseDialogFragment {

    public static final String TAG = DeleteBookmarkDialogFragment.class.getSimpleName();
    /**
     * Key of the bookmark in the arguments bundle.
     */
    private static final String ARG_BOOKMARK = "bookmark";

    public ItemRepository bookmarkManager;

    public static DeleteBookmarkDialogFragment newInstance(LibraryItem bookmark) {
        DeleteBookmarkDialogFragment fragment = new DeleteBookmarkDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments, not a field, so a dialog the system recreates still has its
        // bookmark.
        args.putParcelable(ARG_BOOKMARK, bookmark);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are present only when the dialog was built by newInstance.
        final LibraryItem bookmark = getArguments().getParcelable(ARG_BOOKMARK);
        // Copied into a local so the click lambda reads no fragment field when OK fires.
        final ItemRepository repository = bookmarkManager;
        // The removal is started and not awaited: the dialog closes at once, and the store's
        // change reaches the list through its observers.
        return new AlertDialog.Builder(getActivity())
                .setTitle(AppResources.string.bookmarks_delete)
                .setMessage(AppResources.string.bookmarks_delete_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        Completable.fromAction(() -> repository.removeItem(bookmark)).subscribeOn(Schedulers.io()).subscribe())
                .create();
    }
}
