/*
 * Maps a downloadable kiosk item to and from a database row. The ContentValues constructor reads
 * each column, and toContentValues writes the same columns back under the same names after the
 * inherited ones. Subclasses add their own columns on both paths by calling super first. The
 * bundle and asset lists are only held here for callers to fill and read; neither path touches
 * them.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ValueParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A downloadable content of the kiosk: an issue, a preview issue or the promo content. Its bundles
 * and assets are stored in their own tables.
 */
public abstract class ChannelItem extends BaseEntity {

    /**
     * Row key; getExternalId returns it too unless a subclass overrides that method.
     */
    protected String id;
    /**
     * Read from and written to the sort_index column, not an index column.
     */
    protected int index;
    protected int version;
    protected boolean comingSoon;
    protected long contentLength;
    protected Date publicationDate;
    protected int numberOfPages;
    protected boolean filteredByTags;

    private List<ContentBundle2> contentBundles = new ArrayList<>();
    private List<Asset> assets = new ArrayList<>();

    public ChannelItem() {
    }

    public ChannelItem(ContentValues values) {
        super(values);
        id = values.getAsString("id");
        index = ValueParser.getInt(values, "sort_index", 0);
        version = ValueParser.getInt(values, "version", 0);
        comingSoon = ValueParser.getBoolean(values, "coming_soon", false);
        // Read as a boxed Long because the column may be missing or null; that case becomes 0
        // here, while a missing publication date below stays null.
        final Long length = values.getAsLong("content_length");
        contentLength = length != null ? length : 0L;
        final Long date = values.getAsLong("publication_date");
        publicationDate = date != null ? new Date(date) : null;
        numberOfPages = ValueParser.getInt(values, "number_of_pages", 0);
        filteredByTags = ValueParser.getBoolean(values, "filtered_by_tags", false);
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);
        cv.put("id", id);
        cv.put("sort_index", index);
        cv.put("version", version);
        // Booleans are written as 1 or 0 rather than as Boolean values.
        cv.put("coming_soon", comingSoon ? 1 : 0);
        cv.put("content_length", contentLength);
        // A null date writes a null column, which the constructor turns back into a null date;
        // otherwise the epoch milliseconds are stored.
        cv.put("publication_date", publicationDate != null ? publicationDate.getTime() : null);
        cv.put("number_of_pages", numberOfPages);
        cv.put("filtered_by_tags", filteredByTags ? 1 : 0);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The id of the content package in the content store.
     */
    public String getExternalId() {
        return id;
    }

    /**
     * Plain items are never paid or locked; Issue overrides both from its own columns.
     */
    public boolean isPaid() {
        return false;
    }

    /** Locked content shows only to whom a grant unlocks it. */
    public boolean isLocked() {
        return false;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public boolean isFilteredByTags() {
        return filteredByTags;
    }

    public void setFilteredByTags(boolean filteredByTags) {
        this.filteredByTags = filteredByTags;
    }

    public List<ContentBundle2> getContentBundles() {
        return contentBundles;
    }

    /**
     * True once at least one bundle is listed. This reads the list last passed to
     * setContentBundles directly, so that setter must not be given null.
     */
    public boolean hasContent() {
        return !contentBundles.isEmpty();
    }

    public void setContentBundles(List<ContentBundle2> contentBundles) {
        this.contentBundles = contentBundles;
    }

    public List<Asset> getAssets() {
        return assets;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }
}
