/*
 * Backs the publication spinner with its own copy of the selection list and marks the chosen entry
 * in the drop-down. Both setters call notifyDataSetChanged so the spinner redraws at once. getView
 * and getDropDownView share bindView, which differs only in the platform layout it inflates. The
 * drop-down also sets the activated state on the row equal to the selected entry.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of the publication spinner: all issues, my issues and one per publication.
 */
public class PublicationAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so getCount is 0 until setSelections is called.
     */
    private List<PublicationSelection> selections = new ArrayList<>();
    /**
     * May be null, and then no drop-down row is activated, because equals never matches null.
     */
    private PublicationSelection selected;

    public PublicationAdapter(Context context) {
        this.context = context;
    }

    public void setSelections(List<PublicationSelection> selections) {
        // Copies the list, so later changes to the caller's list do not reach the spinner until it
        // is set again.
        this.selections = new ArrayList<>(selections);
        notifyDataSetChanged();
    }

    public void setSelected(PublicationSelection selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }

    public PublicationSelection getSelectionAt(int position) {
        return selections.get(position);
    }

    @Override
    public int getCount() {
        return selections.size();
    }

    @Override
    public Object getItem(int position) {
        return getSelectionAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same publication gets a new id when the list order
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = bindView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
        // Single publications compare by id and the two fixed entries by identity, so a freshly
        // built SinglePublicationSelection for the chosen publication still activates its row.
        view.setActivated(getSelectionAt(position).equals(selected));
        return view;
    }

    private TextView bindView(int position, View convertView, ViewGroup parent, int layout) {
        // The cast needs any given convertView to be a TextView, as the platform spinner layouts
        // are.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
        PublicationSelection selection = getSelectionAt(position);
        if (selection instanceof PublicationSelection.SinglePublicationSelection) {
            view.setText(((PublicationSelection.SinglePublicationSelection) selection).getPublication().getDisplayName());
        } else {
            // Any entry that is neither a single publication nor my issues gets the all-issues
            // text.
            view.setText(selection instanceof PublicationSelection.MyIssuesSelection ? R.string.kiosk_my_issues : R.string.kiosk_all_issues);
        }
        return view;
    }
}
