package com.raltalor.purple.android.commons.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * BaseAdapter split into creating a view and binding it, so recycled views are only bound.
 */
public abstract class BindableAdapter extends BaseAdapter {

    protected abstract View newView(int position, ViewGroup parent);

    protected abstract void bindView(int position, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView : newView(position, parent);
        bindView(position, view);
        return view;
    }
}
