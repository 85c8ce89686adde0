/*
 * Backs a grid RecyclerView whose position 0 is a blank spacer and whose later positions are issue
 * cards, offset by one into the issue list. The span lookup must be installed on the
 * GridLayoutManager for the full-width rows to take effect. setIssues replaces the whole list,
 * while the promo setters only rebind the spacer.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import java.util.ArrayList;
import java.util.List;

/**
 * The issue grid: a spacer as high as the promo shown above the grid, then one card per issue.
 * With the top teaser the first issue of a publication list spans the whole row.
 */
public class IssuesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position 0 is always the promo spacer, and every other position is an issue card.
     */
    private static final int TYPE_PROMO = 0;
    private static final int TYPE_ISSUE = 1;

    private final Fragment fragment;
    private final int columnCount;
    private final boolean topTeaserEnabled;
    private final List<Issue> issues = new ArrayList<>();
    private boolean myIssues;
    private View promoView;
    private int promoHeight;

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // With columnCount 3, position 0 spans 3. Position 1, the first issue, also spans 3
            // only when the teaser is on and the list is not "my issues"; every other card spans
            // 1.
            boolean fullRow = position == 0 || (position == 1 && topTeaserEnabled && !myIssues);
            return fullRow ? columnCount : 1;
        }
    };

    public IssuesAdapter(Fragment fragment, int columnCount, boolean topTeaserEnabled) {
        this.fragment = fragment;
        this.columnCount = columnCount;
        this.topTeaserEnabled = topTeaserEnabled;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public void setIssues(List<Issue> issues, boolean myIssues) {
        this.issues.clear();
        // A null list is treated as empty, which leaves only the spacer.
        if (issues != null) {
            this.issues.addAll(issues);
        }
        this.myIssues = myIssues;
        // A full reload, because the list and the myIssues flag that drives the span sizes both
        // change together.
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return issues.isEmpty();
    }

    public void setPromoView(View promoView) {
        this.promoView = promoView;
        // Only the spacer at position 0 depends on the promo, so only that item is rebound.
        notifyItemChanged(0);
    }

    public void setPromoHeight(int promoHeight) {
        this.promoHeight = promoHeight;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // The +1 is the spacer, so the count is at least 1 even with no issues.
        return issues.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_PROMO : TYPE_ISSUE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_PROMO ? new View(parent.getContext())
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_kiosk_issue, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // Without a promo view the spacer collapses to zero height, whatever promoHeight
            // holds.
            int height = promoView != null ? promoHeight : 0;
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            ((KioskIssueInfoView) holder.itemView).bind(issues.get(position - 1), fragment);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only issue cards hold a binding to release; the spacer is a plain View.
        if (holder.itemView instanceof KioskIssueInfoView) {
            ((KioskIssueInfoView) holder.itemView).unbind();
        }
    }
}
