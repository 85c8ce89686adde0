/*
 * Abstract RecyclerView holder that binds items of type T and keeps a node-click listener for
 * subclasses to call when a click happens; onRecycled and onDetached are empty hooks for
 * subclasses to override.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base view holder that can hold a listener for clicked navigation nodes.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * Null until setListener is called and again after clearListener, so subclasses must check it
     * before use.
     */
    protected PageThumbnailAdapter.OnNodeClickListener listener;

    protected BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void clearListener() {
        listener = null;
    }

    public void setListener(PageThumbnailAdapter.OnNodeClickListener listener) {
        this.listener = listener;
    }

    public void onRecycled() {
    }

    public void onDetached() {
    }

    public abstract void bind(T item);
}
