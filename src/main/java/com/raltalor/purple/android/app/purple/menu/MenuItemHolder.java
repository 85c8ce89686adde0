/*
 * Base view holder for menu rows that owns a CompositeDisposable for subscriptions made while
 * binding. displayItem and recycle both clear it, so subscriptions from a previous binding are
 * disposed before a row is rebound or reused. Subclasses that override displayItem should call
 * super to keep this behaviour.
 */
package com.raltalor.purple.android.app.purple.menu;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class MenuItemHolder<AppMenuItem> extends RecyclerView.ViewHolder {
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected MenuItemHolder(View view) {
        super(view);
    }

    public /* synthetic */ MenuItemHolder(View view, DefaultConstructorMarker marker) {
        this(view);
    }

    public final CompositeDisposable getDisposables() {
        return this.disposables;
    }

    public void displayItem(AppMenuItem appMenuItem) {
        // clear disposes the current subscriptions but leaves the container usable for new ones,
        // unlike dispose.
        this.disposables.clear();
    }

    public final void recycle() {
        this.disposables.clear();
    }
}
