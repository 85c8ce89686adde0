/*
 * Bookmark holds one bookmark's data behind getters and setters and can be written to and rebuilt
 * from an Android Parcel. CREATOR calls the private parcel constructor, which reads values in
 * exactly the order writeToParcel writes them. The state bytes are copied on every set and get,
 * and null becomes an empty array.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.raltalor.purple.android.app.store.LibraryItem;

/**
 * Entity class representing a bookmark.
 */
public class Bookmark implements LibraryItem {

    /**
     * Typed as LibraryItem, so newArray hands out LibraryItem arrays rather than Bookmark arrays.
     */
    public static final Parcelable.Creator<LibraryItem> CREATOR = new Parcelable.Creator<LibraryItem>() {
        @Override
        public LibraryItem createFromParcel(final Parcel source) {
            return new Bookmark(source);
        }

        @Override
        public LibraryItem[] newArray(final int size) {
            return new LibraryItem[size];
        }
    };

    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Boxed so that a bookmark not yet stored can carry a null id. writeValue and readValue carry
     * that null through a parcel.
     */
    private Long bookmarkId;

    private String contentId;

    private String contentName;

    private String section;

    private String title;

    private int page;

    private String pageLabel;

    private String note;

    private String thumbnailPath;

    private Bitmap thumbnail;

    private String presenter;

    // initialization necessary for serialization
    private byte[] state = EMPTY_BYTES;

    public Bookmark() {
        // noop
    }

    /**
     * Must mirror writeToParcel read for read. A field added to one side at a different position
     * makes every later field read the wrong data.
     */
    private Bookmark(final Parcel source) {
        // readValue restores the boxed Long, including null.
        bookmarkId = (Long) source.readValue(Long.class.getClassLoader());
        contentId = source.readString();
        contentName = source.readString();
        section = source.readString();
        title = source.readString();
        page = source.readInt();
        pageLabel = source.readString();
        note = source.readString();
        thumbnailPath = source.readString();
        // The written length sizes the array first, because readByteArray fills an existing array
        // rather than returning a new one.
        state = new byte[source.readInt()];
        source.readByteArray(state);
    }

    public Long getBookmarkId() {
        return bookmarkId;
    }

    public void setBookmarkId(final Long id) {
        this.bookmarkId = id;
    }

    @Override
    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    @Override
    public String getContentName() {
        return contentName;
    }

    @Override
    public void setContentName(final String contentName) {
        this.contentName = contentName;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public void setSection(final String section) {
        this.section = section;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public void setPage(final int page) {
        this.page = page;
    }

    @Override
    public String getPageLabel() {
        return pageLabel;
    }

    @Override
    public void setPageLabel(final String pageLabel) {
        this.pageLabel = pageLabel;
    }

    @Override
    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }

    @Override
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Holds the thumbnail file path. BookmarkManager.save passes the written PNG path here, and
     * delete reads it back through getThumbnailPath.
     */
    @Override
    public void setThumbnailPath(final String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public void setThumbnail(final Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(final String presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setState(final byte[] state) {
        // Copies the caller's array so later changes to it do not reach this bookmark, and maps
        // null to the empty array.
        this.state = state != null ? state.clone() : EMPTY_BYTES;
    }

    @Override
    public byte[] getState() {
        // Returns a copy, so callers cannot alter the stored state through the result.
        return state != null ? state.clone() : EMPTY_BYTES;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeValue is used here because the id may be null, which writeLong could not encode.
        dest.writeValue(bookmarkId);
        dest.writeString(contentId);
        dest.writeString(contentName);
        dest.writeString(section);
        dest.writeString(title);
        dest.writeInt(page);
        dest.writeString(pageLabel);
        dest.writeString(note);
        dest.writeString(thumbnailPath);
        // state is never null here because the field initializer, setState and the parcel
        // constructor all assign an array.
        dest.writeInt(state.length);
        dest.writeByteArray(state);
    }

}
