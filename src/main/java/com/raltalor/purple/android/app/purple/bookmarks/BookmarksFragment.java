/*
 * Shows the bookmarks from the view model's LiveData in a sticky-header list, narrowed by the text
 * in the filter field. A row click hands the item to the host activity. A remove request from the
 * adapter opens a confirmation dialog instead of deleting. The deletion itself reaches this screen
 * only as a new bookmarks list, which the observer copies into the adapter before it re-applies
 * the current filter text.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltalor.purple.android.app.BackStackListener;
import com.raltalor.purple.android.app.ToolbarActivity;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.AppBaseFragment;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.store.LibraryItem;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** The bookmarks grouped by issue: filter by text, delete after confirmation, open in the reader. */
public class BookmarksFragment extends AppBaseFragment implements BookmarkListAdapter.OnItemRemoveListener {

    /**
     * Set by component.inject(this) and read when onViewCreated builds the adapter, so it must be
     * set by then.
     */
    public AppMenuManager appMenuManager;

    private BookmarkListAdapter adapter;
    private EditText filterView;

    public static BookmarksFragment newInstance() {
        return new BookmarksFragment();
    }

    @Override
    protected void injectComponent(PurpleActivityComponent component) {
        component.inject(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_bookmarks, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new BookmarkListAdapter(getContext(), appMenuManager);
        adapter.setListener(this);
        StickyListHeadersListView listView = view.findViewById(AppResources.id.list_bookmarks);
        listView.setEmptyView(view.findViewById(AppResources.id.txt_bookmarks_empty));
        listView.setAdapter(adapter);
        // The position is passed straight to the adapter, which maps it to the bookmark in its
        // current filtered list.
        listView.setOnItemClickListener((parent, itemView, position, id) -> openBookmark(adapter.getBookmark(position)));
        filterView = view.findViewById(AppResources.id.edit_bookmarks_filter);
        filterView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters at once; the bookmarks observer below re-applies the same
                // text when the list itself changes.
                adapter.getFilter().filter(s.toString());
            }
        });
        // Scoped to this fragment through the base class's factory; the observer is bound to the
        // view lifecycle, so it stops when the view is destroyed, not only when the fragment is.
        BookmarksViewModel viewModel = ViewModelProviders.of(this, getViewModelFactory()).get(BookmarksViewModel.class);
        viewModel.getBookmarks().observe(getViewLifecycleOwner(), bookmarks -> {
            // A null list becomes an empty one, so the empty view shows; the ArrayList constructor
            // copies the items, so the adapter never holds the LiveData's own list.
            adapter.setItems(bookmarks == null ? new ArrayList<>() : new ArrayList<LibraryItem>(bookmarks));
            // Without this the new items would show unfiltered while the field still shows text;
            // an empty text is passed on unchanged too.
            adapter.getFilter().filter(filterView.getText().toString());
        });
    }

    @Override
    public void onRemove(LibraryItem bookmark) {
        // Nothing is removed here: the child dialog removes the item from the store, and the list
        // changes only when the observed bookmarks change.
        DeleteBookmarkDialogFragment.newInstance(bookmark).show(getChildFragmentManager(), DeleteBookmarkDialogFragment.TAG);
    }

    /** The host opens the bookmark; only a ToolbarActivity can. */
    private void openBookmark(LibraryItem bookmark) {
        // A host of any other type ignores the click.
        if (getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).setItem(bookmark);
        }
    }

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    @Override
    protected void clearViews() {
        // Only the view reference is dropped; the adapter field stays.
        filterView = null;
    }

    @Override
    public BackStackListener.ToolbarState getToolbarState() {
        return new BackStackListener.ToolbarState(true, false, false, getString(AppResources.string.bookmarks), false, false, true, false);
    }
}
