/*
 * Wraps a support SearchView inside a LinearLayout, restyles its inner text field, icons and plate
 * after inflation, and remembers the last typed text across instances. onFinishInflate finds the
 * edit_search_field child and its search_src_text EditText, then registers this view as the text
 * watcher. afterTextChanged copies every edit into the static lastText, and the next instance to
 * inflate restores it. setQuery and setOnQueryTextListener use references found during inflation,
 * so they need onFinishInflate to have run first.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.graphics.DrawableTintHelper;
import com.raltalor.purple.android.commons.view.ViewUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import mu.KLogging;

public final class AppMenuSearchView extends LinearLayout implements TextWatcher {
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so one value is shared by every instance in the process and outlives a view that is
     * destroyed and inflated again.
     */
    private static String lastText;
    private EditText searchTextView;
    private SearchView searchView;

    public AppMenuSearchView(Context context) {
        // Mask 6 sets bits 2 and 4, so the attribute set becomes null and the style becomes 0.
        this(context, null, 0, 6, null);
    }

    public AppMenuSearchView(Context context, AttributeSet attributeSet) {
        // Mask 4 keeps the given attribute set and replaces only the style, with 0.
        this(context, attributeSet, 0, 4, null);
    }

    public AppMenuSearchView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public /* synthetic */ AppMenuSearchView(Context context, AttributeSet attributeSet, int defStyle, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces attributeSet with null and bit 4 replaces defStyle with 0,
        // whatever values were passed in those positions.
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View searchFieldView = findViewById(R.id.edit_search_field);
        // The cast throws ClassCastException if the layout's edit_search_field is not a support
        // SearchView.
        this.searchView = (SearchView) searchFieldView;
        SearchView searchView = this.searchView;
        View searchSrcText = searchView.findViewById(R.id.search_src_text);
        this.searchTextView = (EditText) searchSrcText;
        EditText textView = this.searchTextView;
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_search_field_text_color));
        EditText hintTextView = this.searchTextView;
        hintTextView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_search_field_hint_text_color));
        EditText watchedTextView = this.searchTextView;
        // The watcher is added before setText restores lastText, so the restore triggers
        // afterTextChanged and writes the same value back.
        watchedTextView.addTextChangedListener(this);
        EditText queryTextView = this.searchTextView;
        // On first use nothing has been typed yet and lastText is still null.
        queryTextView.setText(Companion.getLastText());
        // One tinted drawable is shared by both the search button and the magnifier icon.
        Drawable searchIcon = DrawableTintHelper.tint(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.ic_action_search), R.color.app_menu_search_icon_color);
        SearchView buttonParent = this.searchView;
        ImageView searchButton = (ImageView) ViewUtils.findView(buttonParent, R.id.search_button);
        SearchView magIconParent = this.searchView;
        ImageView searchMagIcon = (ImageView) ViewUtils.findView(magIconParent, R.id.search_mag_icon);
        searchButton.setImageDrawable(searchIcon);
        searchMagIcon.setImageDrawable(searchIcon);
        SearchView plateParent = this.searchView;
        // Color 0 is fully transparent, so this replaces the plate's background with a transparent
        // one.
        ViewUtils.setBackground(ViewUtils.findView(plateParent, R.id.search_plate), new ColorDrawable(0));
        SearchView closeParent = this.searchView;
        ImageView searchClose = (ImageView) closeParent.findViewById(R.id.search_close_btn);
        Context context = getContext();
        // The close button keeps its own drawable and is only recoloured to the same icon color as
        // the other icons.
        searchClose.setImageDrawable(DrawableTintHelper.tint(context, searchClose.getDrawable(), R.color.app_menu_search_icon_color));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit, including the setText calls from setQuery and from restoring, so
        // lastText tracks whatever the field currently holds.
        Companion.setLastText(editable.toString());
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public final void setQuery(String query) {
        EditText editText = this.searchTextView;
        // Because this goes through the registered watcher, the query also becomes the remembered
        // lastText.
        editText.setText(query);
    }

    public final void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        SearchView searchView = this.searchView;
        // The listener is attached to the SearchView rather than the EditText, so it receives the
        // SearchView's query submit and change callbacks.
        searchView.setOnQueryTextListener(listener);
    }

    /**
     * Besides holding the shared text accessors, it gives the view a logger through its KLogging
     * superclass.
     */
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getLastText() {
            return AppMenuSearchView.lastText;
        }

        public final void setLastText(String lastText) {
            AppMenuSearchView.lastText = lastText;
        }
    }
}
