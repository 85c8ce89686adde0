package com.raltalor.purple.android.app.store;

import android.graphics.Bitmap;
import android.os.Parcelable;

/**
 * Implementations are Parcelable, so every value set through this interface must survive being
 * written to and read back from a Parcel.
 */
public interface LibraryItem extends Parcelable {

    /**
     * Sets the content id of this library item.
     */
    void setContentId(final String contentId);

    /**
     * Returns the content id of this library item.
     */
    String getContentId();

    /**
     * Sets the page of this library item.
     */
    void setPage(final int page);

    /**
     * Sets the thumbnail for this library item.
     *
     * @see #getThumbnail()
     */
    void setThumbnail(final Bitmap thumb);

    /**
     * Returns the thumbnail for this library item.
     *
     * @see #setThumbnail(android.graphics.Bitmap)
     */
    Bitmap getThumbnail();

    /**
     * Returns the state bytes of this library item.
     */
    byte[] getState();

    /**
     * Sets the content name of this library item.
     *
     * @see #getContentName()
     */
    void setContentName(final String contentName);

    /**
     * Returns the content name of this library item.
     */
    String getContentName();

    /**
     * Returns the section this library item belongs to.
     */
    String getSection();

    /**
     * Sets the section this library item belongs to.
     */
    void setSection(String section);

    /**
     * Returns the title of this library item.
     */
    String getTitle();

    /**
     * Sets the title returned by getTitle().
     */
    void setTitle(String title);

    /**
     * @return the page.
     * @see #setPage(int)
     */
    int getPage();

    /**
     * Sets the state bytes returned by getState().
     */
    void setState(final byte[] state);

    /**
     * Sets the page label of this library item.
     *
     * @see #getPageLabel()
     */
    void setPageLabel(final String pageLabel);

    /**
     * Returns the presenter of this library item.
     *
     * @see #setPresenter(String)
     */
    String getPresenter();

    /**
     * Returns the page label of this library item.
     *
     * @see #setPageLabel(String)
     */
    String getPageLabel();

    /**
     * Sets the thumbnail path of this library item.
     */
    void setThumbnailPath(final String thumbnailPath);

    /**
     * Returns the thumbnail path of this library item.
     */
    String getThumbnailPath();

    /**
     * Returns the note of this library item.
     */
    String getNote();

    /**
     * Sets the presenter of this library item.
     */
    void setPresenter(final String presenter);

}
