/*
 * BookmarkManager stores bookmarks through the bookmark DAO and keeps their thumbnail PNGs in a
 * "bookmarks" folder under the app's files directory. Queries return Flowables that run on the io
 * scheduler and copy each emitted list into a List of LibraryItem. addItem writes the scaled
 * thumbnail before the insert so the row holds its path, and removeItem deletes that file only
 * after exactly one row is deleted. After changes, the HAS_BOOKMARKS tracking flag is refreshed
 * from an asynchronous row count. hasItem and isItemStored look up matching bookmarks, delete each
 * one, and report whether all deletions succeeded.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;
import com.raltalor.purple.android.app.purple.tracking.events.bookmarks.BookmarkDeletedEvent;
import com.raltalor.purple.android.app.purple.tracking.events.bookmarks.BookmarkSavedEvent;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.util.DeviceUtils;
import com.raltalor.purple.android.kiosk.purple.model.IssueUrlUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BookmarkManager implements ItemRepository {

    private static final Logger logger = LoggerFactory.getLogger(BookmarkManager.class);

    /**
     * Source of the random thumbnail file names.
     */
    private final SecureRandom random = new SecureRandom();

    private final Context context;

    private final BookmarkDatabase database;

    private final TrackingManager tracker;

    public BookmarkManager(final Context context,
                           final BookmarkDatabase database,
                           final TrackingManager tracker) {
        super();
        this.context = context;
        this.database = database;
        this.tracker = tracker;
        // Sets the flag once at construction, so the tracker reflects existing bookmarks before
        // any change. The count arrives later on the main thread.
        updateHasBookmarksFlag();
    }

    @Override
    public Flowable<List<LibraryItem>> getItems() {
        return database.bookmarkDao().getBookmarks()
                .subscribeOn(Schedulers.io())
                .map(Lists::newArrayList);
    }

    public Flowable<List<LibraryItem>> search(final String title) {
        // The DAO query receives both the URL that IssueUrlUtils builds from the title and the raw
        // title.
        return database.bookmarkDao().getBookmarksForContent(IssueUrlUtils.buildUrl(title), title)
                .subscribeOn(Schedulers.io())
                .map(Lists::newArrayList);
    }

    @Override
    public Flowable<List<LibraryItem>> fetchItems(final String title, final int pageNumber) {
        // Same as search, with the extra page number passed to the DAO query.
        String url = IssueUrlUtils.buildUrl(title);
        return database.bookmarkDao().getBookmarksForContentPage(url, title, pageNumber)
                .subscribeOn(Schedulers.io())
                .map(Lists::newArrayList);
    }

    @Override
    public void addItem(final LibraryItem libraryItem) {
        try {
            // Only Bookmark instances are accepted. Any other LibraryItem throws
            // ClassCastException, which the IOException handler below does not catch.
            Bookmark bookmark = (Bookmark) libraryItem;
            // Five random bytes encode to eight base32 characters, for example a name like
            // "ABCDEFGH.png". The File is created even when there is no thumbnail, but nothing is
            // written to it then.
            File thumbnailFile = new File(getThumbnailDirectory(), randomToken(5).concat(".png"));

            if (libraryItem.getThumbnail() != null) {
                final Matrix m = new Matrix();
                final Bitmap bitmap = libraryItem.getThumbnail();
                final int h = bitmap.getHeight();
                final int w = bitmap.getWidth();
                // Maps the full bitmap onto a rectangle a third of its size. For example, 900x600
                // becomes 300x200, and CENTER keeps that ratio because both sides shrink by the
                // same factor.
                m.setRectToRect(new RectF(0, 0, w, h), new RectF(0, 0, w / 3.0f, h / 3.0f), Matrix.ScaleToFit.CENTER);
                final Bitmap thumbnail = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
                final byte[] thumbnailData = DeviceUtils.compressBitmap(thumbnail);
                FileUtils.writeByteArrayToFile(thumbnailFile, thumbnailData);
                // The path is set before insert so the stored row points at the PNG, and delete
                // later finds it through getThumbnailPath.
                bookmark.setThumbnailPath(thumbnailFile.getAbsolutePath());
                // Only the scaled copy is recycled. The item's own bitmap stays usable for the
                // caller.
                thumbnail.recycle();
            }
            // Insert, tracking and the flag refresh run only if writing the PNG did not throw. An
            // IOException skips the insert, so the bookmark is not saved and only a warning is
            // logged.
            database.bookmarkDao().insert(bookmark);
            tracker.track(new BookmarkSavedEvent(libraryItem));
            updateHasBookmarksFlag();
        } catch (final IOException e) {
            logger.warn("Error: {}", e.getMessage(), e);
        }
    }

    @Override
    public void update(final LibraryItem libraryItem) {
        // Updates the row only. The thumbnail file and tracking are left as they are.
        database.bookmarkDao().update((Bookmark) libraryItem);
        updateHasBookmarksFlag();
    }

    @Override
    public boolean removeItem(final LibraryItem libraryItem) {
        final int rows = database.bookmarkDao().delete((Bookmark) libraryItem);
        // Anything other than exactly one deleted row, such as a bookmark no longer in the table,
        // returns false without touching the thumbnail or the tracker.
        if (rows == 1) {
            String thumbnailPath = libraryItem.getThumbnailPath();
            // The file is deleted only when its parent is exactly the thumbnail directory, which
            // matches the absolute path addItem stores. A path pointing anywhere else is never
            // deleted.
            if (!TextUtils.isEmpty(thumbnailPath)
                    && getThumbnailDirectory().equals(new File(thumbnailPath).getParentFile())) {
                FileUtils.deleteQuietly(new File(thumbnailPath));
            }
            tracker.track(new BookmarkDeletedEvent(libraryItem));
            updateHasBookmarksFlag();
            return true;
        }
        return false;
    }

    @Override
    public boolean hasItem(final String contentId) {
        boolean result;
        // Blocks the calling thread until the io query emits its first list. Every match is then
        // removed. An empty list yields true because 0 equals 0, and if 3 are found but 2 removed,
        // the result is false.
        final List<LibraryItem> bookmarks = search(contentId).blockingFirst();
        int removeCount = 0;
        for (LibraryItem bookmark : bookmarks) {
            if (removeItem(bookmark)) {
                removeCount++;
            }
        }
        result = removeCount == bookmarks.size();
        // removeItem already refreshes the flag per deleted row. This call also covers the case
        // where nothing was found.
        updateHasBookmarksFlag();
        return result;
    }

    @Override
    public boolean isItemStored(final String contentId, final int page) {
        boolean result;
        // Same as hasItem, but limited to bookmarks on the given page.
        final List<LibraryItem> bookmarks = fetchItems(contentId, page).blockingFirst();
        int removeCount = 0;
        for (LibraryItem bookmark : bookmarks) {
            if (removeItem(bookmark)) {
                removeCount++;
            }
        }
        result = removeCount == bookmarks.size();
        updateHasBookmarksFlag();
        return result;
    }

    @Override
    public LibraryItem getSelectedItem() {
        // Every call returns a fresh, empty bookmark.
        return new Bookmark();
    }

    @Override
    public void setSelectedItem(LibraryItem item) {
        // No selection is kept: getSelectedItem always answers with a new bookmark.
    }

    /**
     * Generate a random token of given length.
     *
     * @param length the length of the token in bytes
     * @return an encoded random string
     */
    private String randomToken(final int length) {
        final byte[] token = new byte[length];
        random.nextBytes(token);
        // Padding is omitted, so the result holds only base32 letters and digits, which can be
        // used directly as a file name.
        return BaseEncoding.base32().omitPadding().encode(token);
    }

    private File getThumbnailDirectory() {
        File filesDir = context.getFilesDir();
        File bookmarkDir = new File(filesDir, "bookmarks");
        // A failed mkdirs is only logged. The directory File is returned regardless, and callers
        // go on to use it.
        if (!bookmarkDir.exists() && !bookmarkDir.mkdirs()) {
            logger.warn("Could not create bookmark thumbnails directory");
        }
        return bookmarkDir;
    }

    private void updateHasBookmarksFlag() {
        // The count runs on the io scheduler, and the flag is set on the main thread with true
        // whenever at least one row exists.
        database.bookmarkDao().count()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<Long>) count -> {
                    final boolean hasBookmarks = count > 0L;
                    tracker.setFlag("HAS_BOOKMARKS", hasBookmarks);
                });
    }

}
