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

@kotlin.Metadata(d1 = "\0T\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\r\n\u0002\b\b\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0002\u0018\0 !2\u00020\u00012\u00020\u0002:\u0001!B%\b\u0007\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\n\b\u0002\u0010\u0005\u001a\u0004\u0018\u00010\u0006\u0012\b\b\u0002\u0010\u0007\u001a\u00020\b\u00a2\u0006\u0002\u0010\tJ\u0010\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u0011H\u0016J(\u0010\u0012\u001a\u00020\u000f2\u0006\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\b2\u0006\u0010\u0016\u001a\u00020\b2\u0006\u0010\u0017\u001a\u00020\bH\u0016J\b\u0010\u0018\u001a\u00020\u000fH\u0014J(\u0010\u0019\u001a\u00020\u000f2\u0006\u0010\u0013\u001a\u00020\u00142\u0006\u0010\u0015\u001a\u00020\b2\u0006\u0010\u001a\u001a\u00020\b2\u0006\u0010\u0016\u001a\u00020\bH\u0016J\u000e\u0010\u001b\u001a\u00020\u000f2\u0006\u0010\u001c\u001a\u00020\u001dJ\u000e\u0010\u001e\u001a\u00020\u000f2\u0006\u0010\u001f\u001a\u00020 R\u000e\u0010\n\u001a\u00020\u000bX\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\rX\u0082.\u00a2\u0006\u0002\n\0\u00a8\u0006\"", d2 = {"Lcom/raltalor/purple/android/app/purple/menu/AppMenuSearchView;", "Landroid/widget/LinearLayout;", "Landroid/text/TextWatcher;", "context", "Landroid/content/Context;", "attrs", "Landroid/util/AttributeSet;", "defStyle", "", "(Landroid/content/Context;Landroid/util/AttributeSet;I)V", "searchTextView", "Landroid/widget/EditText;", "searchView", "Landroid/support/v7/widget/SearchView;", "afterTextChanged", "", "editable", "Landroid/text/Editable;", "beforeTextChanged", "charSequence", "", "start", "count", "after", "onFinishInflate", "onTextChanged", "before", "setOnQueryTextListener", "listener", "Landroid/support/v7/widget/SearchView$OnQueryTextListener;", "setQuery", "query", "", "Companion", "app-purple_release"})
public final class AppMenuSearchView extends LinearLayout implements TextWatcher {
    public static final Companion Companion = new Companion(null);
    private static String lastText;
    private EditText searchTextView;
    private SearchView searchView;

    public AppMenuSearchView(Context context) {
        this(context, null, 0, 6, null);
    }

    public AppMenuSearchView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public AppMenuSearchView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public /* synthetic */ AppMenuSearchView(Context context, AttributeSet attributeSet, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attributeSet, (mask & 4) != 0 ? 0 : defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View searchFieldView = findViewById(R.id.edit_search_field);
        this.searchView = (SearchView) searchFieldView;
        SearchView searchView = this.searchView;
        View searchSrcText = searchView.findViewById(R.id.search_src_text);
        this.searchTextView = (EditText) searchSrcText;
        EditText textView = this.searchTextView;
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_search_field_text_color));
        EditText hintTextView = this.searchTextView;
        hintTextView.setHintTextColor(ContextCompat.getColor(getContext(), R.color.app_menu_search_field_hint_text_color));
        EditText watchedTextView = this.searchTextView;
        watchedTextView.addTextChangedListener(this);
        EditText queryTextView = this.searchTextView;
        queryTextView.setText(Companion.getLastText());
        Drawable searchIcon = DrawableTintHelper.tint(getContext(), ContextCompat.getDrawable(getContext(), R.drawable.ic_action_search), R.color.app_menu_search_icon_color);
        SearchView buttonParent = this.searchView;
        ImageView searchButton = (ImageView) ViewUtils.findView(buttonParent, R.id.search_button);
        SearchView magIconParent = this.searchView;
        ImageView searchMagIcon = (ImageView) ViewUtils.findView(magIconParent, R.id.search_mag_icon);
        searchButton.setImageDrawable(searchIcon);
        searchMagIcon.setImageDrawable(searchIcon);
        SearchView plateParent = this.searchView;
        ViewUtils.setBackground(ViewUtils.findView(plateParent, R.id.search_plate), new ColorDrawable(0));
        SearchView closeParent = this.searchView;
        ImageView searchClose = (ImageView) closeParent.findViewById(R.id.search_close_btn);
        Context context = getContext();
        searchClose.setImageDrawable(DrawableTintHelper.tint(context, searchClose.getDrawable(), R.color.app_menu_search_icon_color));
    }

    @Override
    public void afterTextChanged(Editable editable) {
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
        editText.setText(query);
    }

    public final void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        SearchView searchView = this.searchView;
        searchView.setOnQueryTextListener(listener);
    }

    @kotlin.Metadata(d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0005\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u001c\u0010\u0003\u001a\u0004\u0018\u00010\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\b\u00a8\u0006\t", d2 = {"Lcom/raltalor/purple/android/app/purple/menu/AppMenuSearchView$Companion;", "Lmu/KLogging;", "()V", "lastText", "", "getLastText", "()Ljava/lang/String;", "setLastText", "(Ljava/lang/String;)V", "app-purple_release"})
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
