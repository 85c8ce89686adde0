package com.raltalor.purple.android.app.store;

import android.graphics.Bitmap;
import android.os.Parcelable;

/**
 * Implementations are Parcelable, so every value set through this interface must survive being
 * written to and read back from a Parcel.
 */
public interface LibraryItem extends Parcelable {

    /**
     * Sets the title for this library item.
     */
    void setTitle(final String title);

    /**
     * Returns the title for this library item.
     */
    String getTitle();

    /**
     * Sets a position for this library item.
     */
    void setPosition(final int position);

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
     * Returns any associated data for this library item.
     */
    byte[] getData();

    /**
     * Sets the URL to this library item.
     *
     * @see #getUrl()
     */
    void setUrl(final String url);

    /**
     * Returns the URL for this library item.
     */
    String getUrl();

    /**
     * Returns a textual indicator for the category this library item is assigned to.
     */
    String getCategory();

    /**
     * Sets a textual indicator for the category this library item is assigned to.
     */
    void setCategory(String category);

    /**
     * Returns a textual description for this library item.
     */
    String getDescription();

    /**
     * Sets the textual description returned by getDescription().
     */
    void setDescription(String description);

    /**
     * @return the position.
     * @see #setPosition(int)
     */
    int getPosition();

    /**
     * Sets the associated data returned by getData().
     */
    void setData(final byte[] data);

    /**
     * Sets the path to this library item.
     *
     * @see #getFileName()
     */
    void setPath(final String path);

    /**
     * Returns the filename of this library item.
     *
     * @see #setPath(String)
     */
    String getFileName();

    /**
     * Returns the content type for this library item.
     *
     * @see #setContentType(String)
     */
    String getContentType();

    /**
     * Sets the content type for this library item.
     */
    void setContentType(final String contentType);

    /**
     * Returns the source from which this library item originates.
     */
    String getSource();

    /**
     * Returns the language code for this library item.
     */
    String getLanguage();

    /**
     * Sets the language code for this library item.
     */
    void setLanguage(final String languageCode);

}
