/*
 * Exposes a BookmarkManager as an ItemRepository. Each get() resolves the bookmark provider and
 * passes it to PurpleModule.provideItemRepository, so consumers asking for an ItemRepository are
 * served through this conversion.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.store.ItemRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BookmarksFactory implements Factory<ItemRepository> {
    private final javax.inject.Provider<BookmarkManager> bookmarks;

    public BookmarksFactory(final javax.inject.Provider<BookmarkManager> bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public ItemRepository get() {
        return provideBookmarks();
    }

    public ItemRepository provideBookmarks() {
        // checkNotNull turns a null repository into a NullPointerException carrying the message,
        // so callers never receive null.
        return Preconditions.checkNotNull(PurpleModule.provideItemRepository(bookmarks.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static BookmarksFactory create(final javax.inject.Provider<BookmarkManager> bookmarks) {
        return new BookmarksFactory(bookmarks);
    }
}
