/*
 * Dagger-style provider of BookmarksViewModel: each get() builds a new instance from fresh get()
 * calls on both providers, so any scoping is left to the providers. The static create does the
 * same as the constructor.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.app.store.ItemRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookmarksViewModelFactory implements Factory<BookmarksViewModel> {
    private final Provider<AppMenuManager> appMenuManagerProvider;
    /**
     * Supplies the ItemRepository, passed as the view model's second constructor argument.
     */
    private final Provider<ItemRepository> bookmarkManagerProvider;

    public BookmarksViewModelFactory(Provider<AppMenuManager> appMenuManagerProvider, Provider<ItemRepository> bookmarkManagerProvider) {
        this.appMenuManagerProvider = appMenuManagerProvider;
        this.bookmarkManagerProvider = bookmarkManagerProvider;
    }

    @Override
    public BookmarksViewModel get() {
        // Providers are read here, on each call, not when the factory is built.
        return new BookmarksViewModel(appMenuManagerProvider.get(), bookmarkManagerProvider.get());
    }

    public static BookmarksViewModelFactory create(Provider<AppMenuManager> appMenuManagerProvider, Provider<ItemRepository> bookmarkManagerProvider) {
        return new BookmarksViewModelFactory(appMenuManagerProvider, bookmarkManagerProvider);
    }
}
