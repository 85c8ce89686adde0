/*
 * Feeds a RecyclerView table of contents from the nodes of a Navigation, highlighting one selected
 * row. setNavigation replaces the data and selection and refreshes everything; getItemViewType
 * picks a layout from TocOptions and the selection, onCreateViewHolder inflates it, and
 * TocViewHolder fills it from the node. Row clicks report the bound position to the
 * OnItemClickListener, and recycling detaches the click handler and cancels the holder's pending
 * work.
 */
package com.raltalor.purple.android.presenter.storytelling.toc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.Navigation;
import com.raltalor.purple.android.commons.bundle.NavigationNode;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TocAdapter extends RecyclerView.Adapter<TocViewHolder> {

    private static final Logger LOG = LoggerFactory.getLogger(TocAdapter.class);
    private Navigation navigation;

    private final ContentStore contentManager;
    private final TocOptions style;
    private final LayoutInflater inflater;
    private final OnItemClickListener listener;

    /**
     * Row treated as active; each position is compared with it when the layout is chosen.
     */
    private int selectedIndex;

    TocAdapter(ContentStore contentManager, Context context, TocOptions style, OnItemClickListener listener) {
        this.contentManager = contentManager;
        this.style = style;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public TocViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        return new TocViewHolder(view, contentManager, style);
    }

    @Override
    public void onBindViewHolder(TocViewHolder holder, final int position) {
        holder.bind(getNode(position));
        // With a null listener a click does nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public void onViewRecycled(TocViewHolder holder) {
        // Clearing the click listener drops the captured position, and unbind cancels any
        // thumbnail load so it cannot land in a holder rebound to another node.
        holder.itemView.setOnClickListener(null);
        holder.unbind();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Zero rows while no Navigation is set or it has no node list.
        return (navigation != null && navigation.getNavigationNodes() != null) ? navigation.getNavigationNodes().size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The layout resource doubles as the view type.
    @Override
    public int getItemViewType(int position) {
        TocStyle tocStyle = style.getStyle();
        final boolean isActive = (selectedIndex == position);
        // Large layouts need both the LARGE style and thumbnails on; for example LARGE without
        // thumbnails, with selectedIndex 3 and position 3, yields list_item_toc_small_active.
        if (tocStyle == TocStyle.LARGE && style.isShowThumbnails()) {
            return isActive ? AppResources.layout.list_item_toc_large_active : AppResources.layout.list_item_toc_large_normal;
        } else {
            return isActive ? AppResources.layout.list_item_toc_small_active : AppResources.layout.list_item_toc_small_normal;
        }
    }

    public NavigationNode getNode(int index) {
        return navigation != null ? navigation.getNavigationNodes().get(index) : null;
    }

    void setNavigation(Navigation navigation, int selectedIndex) {
        this.navigation = navigation;
        this.selectedIndex = selectedIndex;
        // A full refresh is used because a new selectedIndex changes the view type of the old and
        // new selected rows, not only the data.
        notifyDataSetChanged();
    }

    interface OnItemClickListener {
        void onItemClick(int pane);
    }
}
