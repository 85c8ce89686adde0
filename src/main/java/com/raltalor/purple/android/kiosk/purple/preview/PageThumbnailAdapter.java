/*
 * Lists table-of-contents nodes as thumbnail rows. setNodes replaces the shown nodes and the
 * directory the thumbnails are read from. Each bind hands that directory, the click listener and
 * the node to the holder, and recycling detaches the listener again.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.bundle.NavigationNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the page thumbnails of a table of contents; the thumbnails are read from the bundle
 * directory, and a tapped page goes to the {@link OnNodeClickListener}.
 */
public class PageThumbnailAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnNodeClickListener {
        void onNodeClick(NavigationNode node);
    }

    protected final LayoutInflater inflater;

    protected final List<NavigationNode> nodes = new ArrayList<>();

    private File cacheDir;

    private OnNodeClickListener nodeClickListener;

    public PageThumbnailAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies into the adapter's own list, so a null list just empties it; the directory is
     * replaced even then.
     */
    public void setNodes(List<NavigationNode> newNodes, File cacheDir) {
        this.cacheDir = cacheDir;
        nodes.clear();
        if (newNodes != null) {
            nodes.addAll(newNodes);
        }
        notifyDataSetChanged();
    }

    public void setOnNodeClickListener(OnNodeClickListener listener) {
        this.nodeClickListener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(inflater.inflate(AppResources.layout.list_item_preview_page, parent, false));
    }

    /**
     * Binds by position into the node list. The cast to ThumbnailViewHolder holds only for holders
     * made by this class's onCreateViewHolder, and the directory and listener are those current at
     * bind time.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ((ThumbnailViewHolder) holder).setCacheDir(cacheDir);
        holder.setListener(nodeClickListener);
        holder.bind(nodes.get(position));
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Detaches the listener set in onBindViewHolder before the holder is reused.
        holder.clearListener();
        holder.onRecycled();
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }
}
