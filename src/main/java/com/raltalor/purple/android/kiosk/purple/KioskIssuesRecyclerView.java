package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * The issue grid. Pull to refresh is allowed only while the grid is scrolled to its top.
 */
public class KioskIssuesRecyclerView extends RecyclerView {

    public KioskIssuesRecyclerView(Context context) {
        super(context);
    }

    public KioskIssuesRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KioskIssuesRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        return layoutManager instanceof LinearLayoutManager
                ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : NO_POSITION;
    }

    public boolean isRefreshEnabled() {
        // The scroll estimate skips an empty header row, so the first row's place tells the top.
        View first = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(0);
        return first != null ? first.getTop() >= getPaddingTop() : !canScrollVertically(-1);
    }
}
