/*
 * Shows a flat list of search results in a RecyclerView with two kinds of row. An element that is
 * an IssuePageResult gets the page layout. Any other element gets the issue layout and is cast to
 * IssueSearchResult when bound. setResults replaces the whole list and redraws it. Taps on page
 * rows are pushed into a PublishSubject that pageResults exposes read-only; issue rows get no
 * click listener here.
 */
package com.raltalor.purple.android.kiosk.purple.search;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.purple.model.network.DisplayableSearchResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssuePageResult;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueSearchResult;
import com.raltalor.purple.android.kiosk.purple.model.network.Page;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Search results: a row per found issue followed by a row per found page; a tapped page row is
 * emitted by {@link #pageResults()}.
 */
public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. getItemViewType and onCreateViewHolder must agree on them.
     */
    private static final int TYPE_ISSUE = 0;
    private static final int TYPE_PAGE = 1;

    private final LayoutInflater inflater;
    private final Fragment fragment;
    private final List<DisplayableSearchResult> results = new ArrayList<>();
    /**
     * A PublishSubject reaches only the observers subscribed at the moment of a tap. Earlier taps
     * are not replayed.
     */
    private final PublishSubject<IssuePageResult> pageResults = PublishSubject.create();

    public SearchResultAdapter(Context context, AppMenuManager appMenuManager, Fragment fragment) {
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    /**
     * hide() stops callers from casting the result back to the subject and emitting into it.
     */
    public Observable<IssuePageResult> pageResults() {
        return pageResults.hide();
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list don't
     * show until setResults is called again.
     */
    public void setResults(List<DisplayableSearchResult> searchResults) {
        results.clear();
        results.addAll(searchResults);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return results.get(position) instanceof IssuePageResult ? TYPE_PAGE : TYPE_ISSUE;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(viewType == TYPE_PAGE ? R.layout.list_item_search_page : R.layout.list_item_search_issue, parent, false);
        // Rows need no view fields, because onBindViewHolder looks up its views by id on every
        // bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DisplayableSearchResult result = results.get(position);
        final View view = holder.itemView;
        // Holders are reused, so each page bind sets a fresh click listener that points at the
        // current result.
        if (result instanceof IssuePageResult) {
            final Page page = ((IssuePageResult) result).getPage();
            ((TextView) view.findViewById(R.id.txt_page_title)).setText(page.getPageTitle());
            ((TextView) view.findViewById(R.id.txt_page_label)).setText(page.getPageLabel());
            ((TextView) view.findViewById(R.id.txt_excerpt)).setText(page.getExcerpt());
            view.setOnClickListener(v -> pageResults.onNext((IssuePageResult) result));
        } else {
            // Any element that is not a page result must be an IssueSearchResult, or this cast
            // throws ClassCastException.
            final Issue issue = ((IssueSearchResult) result).getIssue();
            ((TextView) view.findViewById(R.id.txt_issue_title)).setText(issue.getDisplayName());
            // Because Glide is bound to the fragment, the image load stops when the fragment's
            // lifecycle ends.
            Glide.with(fragment).load(issue.getThumbnailUrl()).into((ImageView) view.findViewById(R.id.img_issue_thumbnail));
        }
    }
}
