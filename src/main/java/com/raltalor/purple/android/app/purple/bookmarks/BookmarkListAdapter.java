/*
 * Feeds a sticky-header list of bookmarks, held as LibraryItem objects, from a full copy and a
 * shown copy of the items given to setItems(). Row and header views are inflated once and keep a
 * view holder in their tag, and binding reads the item at a position from the shown list. Headers
 * group rows by content name, except channel items, which share one header titled from the
 * newsfeed menu entry. The filter matches a query against section, title and note, and a row's
 * remove button passes its item to the registered OnItemRemoveListener.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.commons.adapter.BindableAdapter;
import com.raltalor.purple.android.commons.view.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class BookmarkListAdapter extends BindableAdapter implements Filterable, StickyListHeadersAdapter {
    private final LayoutInflater inflater;

    /**
     * What the list shows. It is replaced by setItems() or by a filter result, and after an empty
     * filter result it is the same object as allItems.
     */
    private List<LibraryItem> filteredItems;

    /**
     * The source list for filtering. It is set only by setItems(), so getFilter() may only be used
     * after setItems() has run.
     */
    private List<LibraryItem> allItems;

    /**
     * Looked up for the menu entry whose title heads the channel-bookmark group.
     */
    private final AppMenuManager menuManager;

    /**
     * Used for the fallback newsfeed string; the row holders use their own view's context instead.
     */
    private final Context context;

    /**
     * Optional. While it is null, remove taps do nothing.
     */
    private OnItemRemoveListener listener;

    /**
     * Starts with an empty shown list, so getCount() is 0 until setItems() runs.
     */
    public BookmarkListAdapter(final Context context, AppMenuManager menuManager) {
        this.context = context;
        this.menuManager = menuManager;
        this.inflater = LayoutInflater.from(context);
        this.filteredItems = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Object getItem(final int position) {
        return getBookmark(position);
    }

    /**
     * Ids are positions, so they change when the list is filtered or reloaded and do not identify
     * a bookmark.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    public LibraryItem getBookmark(final int position) {
        return filteredItems.get(position);
    }

    /**
     * A new Filter is made on each call. Android runs performFiltering off the main thread and
     * publishResults on it, which is where the shown list is swapped.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();

                // An empty or null query gives zero results, and publishResults turns that into
                // the full list.
                if (TextUtils.isEmpty(charSequence)) {
                    filterResults.values = Collections.emptyList();
                    filterResults.count = 0;
                    return filterResults;
                } else {
                    List<LibraryItem> tFilteredList = new ArrayList<>();
                    // Example: the query "Intro" becomes "intro" and matches a section
                    // "Introduction" or a note containing "INTRO".
                    final String query = charSequence.toString().toLowerCase(Locale.ENGLISH);
                    for (LibraryItem fileBookmark : allItems) {
                        boolean isMatch = false;
                        // getSection() is dereferenced before any emptiness check, so every item
                        // needs a non-null section. Title and note may be null.
                        String category = fileBookmark.getSection().toLowerCase(Locale.ENGLISH);
                        String description = fileBookmark.getTitle();
                        String language = fileBookmark.getNote();
                        if (!TextUtils.isEmpty(category)) {
                            // Fields and the query are both lowercased with Locale.ENGLISH.
                            isMatch |= category.contains(query);
                        }
                        if (!TextUtils.isEmpty(description)) {
                            isMatch |= description.toLowerCase(Locale.ENGLISH).contains(query);
                        }
                        if (!TextUtils.isEmpty(language)) {
                            isMatch |= language.toLowerCase(Locale.ENGLISH).contains(query);
                        }

                        if (isMatch) {
                            tFilteredList.add(fileBookmark);
                        }
                    }
                    filterResults.values = tFilteredList;
                    filterResults.count = tFilteredList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
                // No results (or no query) shows the complete list again
                if (filterResults.count == 0) {
                    filteredItems = allItems;
                    notifyDataSetChanged();
                } else {
                    // The cast holds because performFiltering returns an ArrayList whenever count
                    // is above 0.
                    filteredItems = (ArrayList<LibraryItem>) filterResults.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    protected View newView(final int position, final ViewGroup parent) {
        // Runs only when no row view can be reused. The holder stored in the tag is what
        // bindView() reads back.
        final View view = inflater.inflate(AppResources.layout.list_item_bookmark, parent, false);
        view.setTag(new BookmarkViewHolder(view));
        return view;
    }

    /**
     * Padding is set again from the four dimen resources on every bind, so a recycled view always
     * ends up with the row margins.
     */
    @Override
    protected void bindView(final int position, final View convertView) {
        final BookmarkViewHolder bookmarkViewHolder = (BookmarkViewHolder) convertView.getTag();
        // A view with no holder in its tag is left unchanged.
        if (bookmarkViewHolder == null) {
            return;
        }

        Context context = convertView.getContext();
        Resources resources = context.getResources();
        int paddingLeft = resources.getDimensionPixelSize(AppResources.dimen.list_item_bookmark_margin_left);
        int paddingRight = resources.getDimensionPixelSize(AppResources.dimen.list_item_bookmark_margin_right);
        int paddingTop = resources.getDimensionPixelSize(AppResources.dimen.list_item_bookmark_margin_top);
        int paddingBottom = resources.getDimensionPixelSize(AppResources.dimen.list_item_bookmark_margin_bottom);
        convertView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);

        final LibraryItem item = getBookmark(position);
        bookmarkViewHolder.bind(item);
    }

    @Override
    public View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createHeaderView(position, parent);
        }
        bindHeaderView(position, view);
        return view;
    }

    private View createHeaderView(final int position, final ViewGroup parent) {
        final View view = inflater.inflate(AppResources.layout.header_bookmark, parent, false);
        view.setTag(new HeaderViewHolder(view));
        return view;
    }

    private void bindHeaderView(final int position, final View convertView) {
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) convertView.getTag();
        if (headerViewHolder == null) {
            return;
        }

        Context context = convertView.getContext();
        Resources resources = context.getResources();
        int paddingLeft = resources.getDimensionPixelSize(AppResources.dimen.header_bookmark_margin_left);
        int paddingRight = resources.getDimensionPixelSize(AppResources.dimen.header_bookmark_margin_right);
        int paddingTop = resources.getDimensionPixelSize(AppResources.dimen.header_bookmark_margin_top);
        int paddingBottom = resources.getDimensionPixelSize(AppResources.dimen.header_bookmark_margin_bottom);
        convertView.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);

        LibraryItem item = getBookmark(position);
        // The title defaults to the content name and is replaced only for channel items.
        String title = item.getContentName();
        // Channel bookmarks are grouped under the newsfeed menu entry's title
        if ("ChannelContentPresenter".equals(item.getPresenter())) {
            final AppMenuEntry newsfeedMenuEntry = menuManager.getMenuEntryForTargetUrl("purple://kiosk/feed/open");
            // When no menu entry targets the feed URL, the localized newsfeed string is used
            // instead.
            if (newsfeedMenuEntry == null) {
                title = this.context.getString(AppResources.string.newsfeed);
            } else {
                title = newsfeedMenuEntry.getTitle();
            }
        }
        headerViewHolder.setTitle(title);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public long getHeaderId(final int position) {
        // All channel items share header id -1. Any other item is grouped by the hash of the
        // lowercased content name, so names that differ only in case share one header.
        final LibraryItem item = getBookmark(position);
        if ("ChannelContentPresenter".equals(item.getPresenter())) {
            return -1;
        } else {
            // Example: "Guide" and "GUIDE" both lower to "guide" and get the same id, while a null
            // name becomes "" with hash 0. The sticky list merges equal ids only on adjacent rows,
            // and this adapter does not sort.
            return com.google.common.base.Strings.nullToEmpty(item.getContentName()).toLowerCase(Locale.ENGLISH).hashCode();
        }
    }

    private void onRemoveClicked(final LibraryItem bookmark) {
        if (listener != null) {
            listener.onRemove(bookmark);
        }
    }

    /**
     * Copies the list twice, so later changes to the caller's list do not show here. Any filter in
     * effect is dropped until the filter runs again.
     */
    public final void setItems(final List<LibraryItem> items) {
        filteredItems = new ArrayList<>(items);
        allItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setListener(final OnItemRemoveListener listener) {
        this.listener = listener;
    }

    public interface OnItemRemoveListener {
        void onRemove(LibraryItem bookmark);
    }

    /**
     * Holds one row's views and the item last bound to it, which the remove button reports.
     */
    private class BookmarkViewHolder implements View.OnClickListener {
        private final TextView sectionView;

        private final TextView titleView;

        private final TextView pageNumberView;

        private final ImageButton removeButton;

        protected final Context context;

        private final ImageView thumbnailView;

        /**
         * Replaced on each bind(), so a recycled row reports its current item rather than the one
         * it was created for.
         */
        private LibraryItem bookmark;

        private BookmarkViewHolder(final View view) {
            this.context = view.getContext();
            this.thumbnailView = (ImageView) ViewUtils.findView(view, AppResources.id.img_thumbnail);
            this.sectionView = (TextView) ViewUtils.findView(view, AppResources.id.txt_section);
            this.titleView = (TextView) ViewUtils.findView(view, AppResources.id.txt_title);
            this.pageNumberView = (TextView) ViewUtils.findView(view, AppResources.id.txt_page_number);
            this.removeButton = (ImageButton) ViewUtils.findView(view, AppResources.id.btn_remove_bookmark);
            this.removeButton.setOnClickListener(this);
        }

        public void bind(final LibraryItem fileBookmark) {
            bookmark = fileBookmark;
            titleView.setText(fileBookmark.getTitle());
            sectionView.setText(fileBookmark.getSection());
            // Channel items hide the page number and thumbnail. The else branch has to show the
            // thumbnail again, because the view may be recycled from a channel row.
            if ("ChannelContentPresenter".equals(fileBookmark.getPresenter())) {
                pageNumberView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.GONE);
            } else {
                thumbnailView.setVisibility(View.VISIBLE);
                boolean isPageNumberEnabled = context.getResources().getBoolean(AppResources.bool.bookmarks_list_item_page_number_enabled);
                // INVISIBLE rather than GONE keeps the page number's space in the layout when the
                // resource turns the number off.
                pageNumberView.setVisibility(isPageNumberEnabled ? View.VISIBLE : View.INVISIBLE);
                if (fileBookmark.getPageLabel() != null) {
                    // Stored text takes priority. Otherwise the zero-based page is shown plus
                    // 1, so page 0 displays "1".
                    pageNumberView.setText(fileBookmark.getPageLabel());
                } else {
                    pageNumberView.setText(String.valueOf(fileBookmark.getPage() + 1));
                }

                // An in-memory bitmap wins over the file path; only when there is none is the path
                // loaded through Glide.
                final Bitmap thumbnail = fileBookmark.getThumbnail();
                if (thumbnail == null) {
                    final String path = fileBookmark.getThumbnailPath();
                    if (!TextUtils.isEmpty(path)) {
                        final String uri = String.format(Locale.ENGLISH, "file://%s", new File(path).toString());
                        // One solid colour stands in while loading, on error and for a null model.
                        ColorDrawable fallbackDrawable = new ColorDrawable(ContextCompat.getColor(context, AppResources.color.base_thumbnail_fallback_color));
                        Glide.with(context).asDrawable()
                                .apply(RequestOptions.placeholderOf(fallbackDrawable).error(fallbackDrawable).fallback(fallbackDrawable))
                                .load(uri)
                                .into(thumbnailView);
                    } else {
                        // Clearing the Glide target cancels any load started for this view's
                        // previous item, so a late result cannot land on the new row.
                        Glide.with(context).clear(thumbnailView);
                        thumbnailView.setImageDrawable(null);
                    }
                } else {
                    thumbnailView.setImageBitmap(thumbnail);
                }
            }
        }

        @Override
        public void onClick(final View view) {
            // Only the remove button has this holder as its click listener, and the id check keeps
            // other views from reaching onRemoveClicked().
            if (view.getId() == AppResources.id.btn_remove_bookmark) {
                onRemoveClicked(bookmark);
            }
        }
    }

    /**
     * Static because it needs no adapter state; it keeps the header's single text view.
     */
    private static class HeaderViewHolder {
        private final TextView titleView;

        private HeaderViewHolder(final View view) {
            this.titleView = (TextView) view.findViewById(AppResources.id.txt_header);
        }

        public void setTitle(final String title) {
            titleView.setText(title);
        }
    }
}
