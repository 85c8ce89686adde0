/*
 * Holds the naming, locale and thumbnail data that XML elements carry in a nested displayData
 * child, read by the Simple XML framework for concrete subclasses. Every mapped field uses @Path,
 * so the parser looks for these attributes and thumbnail elements inside that child rather than on
 * the outer element. Accessors hand out and store field values directly, and equality and hashing
 * cover all six fields.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;

public abstract class DisplayDataDto {

    public static final String DISPLAY_DATA = "displayData";

    public static final String DISPLAY_DESCRIPTION = "displayDescription";

    public static final String DISPLAY_NAME = "displayName";

    public static final String NAME = "name";

    public static final String LOCALE = "locale";

    public static final String THUMBNAIL_URL = "thumbnailURL";

    /**
     * Path places this attribute on the displayData child; required=false leaves it null when
     * absent.
     */
    @Attribute(name = DISPLAY_DESCRIPTION, required = false)
    @Path(DISPLAY_DATA)
    protected String mDisplayDescription;

    /**
     * displayName, name and thumbnailURL are required, so an element whose displayData lacks any
     * of them fails to parse.
     */
    @Attribute(name = DISPLAY_NAME)
    @Path(DISPLAY_DATA)
    protected String mDisplayName;

    @Attribute(name = NAME)
    @Path(DISPLAY_DATA)
    protected String mName;

    @Attribute(name = LOCALE, required = false)
    @Path(DISPLAY_DATA)
    protected String mLocale;

    @Attribute(name = THUMBNAIL_URL)
    @Path(DISPLAY_DATA)
    protected String mThumbnailUrl;

    /**
     * Repeated thumbnail elements sit directly inside displayData; when none appear the list stays
     * empty.
     */
    @ElementList(inline = true, name = "thumbnail", required = false)
    @Path(DISPLAY_DATA)
    private List<ThumbnailDto> mThumbnails = new ArrayList<>();

    /**
     * Protected and empty, so instances only come from subclasses, including those the parser
     * creates.
     */
    protected DisplayDataDto() {
    }

    public String getDisplayDescription() {
        return mDisplayDescription;
    }

    public void setDisplayDescription(String displayDescription) {
        mDisplayDescription = displayDescription;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getLocale() {
        return mLocale;
    }

    public void setLocale(String locale) {
        mLocale = locale;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
    }

    /**
     * Returns the live list, so changes the caller makes alter this object and its hash.
     */
    public List<ThumbnailDto> getThumbnails() {
        return mThumbnails;
    }

    public void setThumbnails(List<ThumbnailDto> thumbnails) {
        mThumbnails = thumbnails;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Exact class check: an instance of one subclass never equals an instance of a sibling
        // subclass; PublicationDto calls this from its own equals.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        DisplayDataDto that = (DisplayDataDto) object;

        if (mDisplayDescription != null ? !mDisplayDescription.equals(that.mDisplayDescription) :
                that.mDisplayDescription != null) {
            return false;
        }
        if (mDisplayName != null ? !mDisplayName.equals(that.mDisplayName) : that.mDisplayName != null) {
            return false;
        }
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }
        if (mLocale != null ? !mLocale.equals(that.mLocale) : that.mLocale != null) {
            return false;
        }
        if (mThumbnailUrl != null ? !mThumbnailUrl.equals(that.mThumbnailUrl) : that.mThumbnailUrl != null) {
            return false;
        }
        return mThumbnails != null ? mThumbnails.equals(that.mThumbnails) : that.mThumbnails == null;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields equals checks with multiplier 31, using 0 for each null.
        int result = mDisplayDescription != null ? mDisplayDescription.hashCode() : 0;
        result = 31 * result + (mDisplayName != null ? mDisplayName.hashCode() : 0);
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        result = 31 * result + (mThumbnailUrl != null ? mThumbnailUrl.hashCode() : 0);
        result = 31 * result + (mThumbnails != null ? mThumbnails.hashCode() : 0);
        return result;
    }

}
