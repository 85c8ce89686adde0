/*
 * Adapts a list of items to views built from one layout resource, creating a ViewHolder only when
 * a view is newly inflated and keeping it in the view's tag. On each getView a recycled view is
 * reused with its holder and only rebound to the current item. Subclasses supply createViewHolder
 * and the holder's bind.
 */
package com.raltalor.purple.android.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * ArrayAdapter whose item views are inflated from one layout and bound through a ViewHolder kept
 * in the view's tag.
 */
public abstract class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    protected final LayoutInflater inflater;

    private final int layoutResId;

    protected BaseArrayAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
    }

    protected abstract ViewHolder<T> createViewHolder(View view, int position);

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // attachToRoot is false, so the parent supplies layout params but the list view adds
            // the view itself.
            view = inflater.inflate(layoutResId, parent, false);
            // The holder is made once per inflated view, so the position it gets is the one the
            // view was first shown for; later positions reach it only through bind.
            view.setTag(createViewHolder(view, position));
        }
        ((ViewHolder<T>) view.getTag()).bind(getItem(position), position);
        return view;
    }

    public abstract static class ViewHolder<T> {

        protected final View view;

        protected ViewHolder(View view) {
            this.view = view;
        }

        public abstract void bind(T item, int position);
    }
}
