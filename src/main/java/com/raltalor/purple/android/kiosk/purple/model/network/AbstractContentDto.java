/*
 * Maps the shared attributes and child lists of a downloadable content element from XML via the
 * Simple XML framework, leaving paid and locked status to subclasses. The parser fills the
 * annotated fields, and callers read them back through accessors. The two child lists are exposed
 * as copies and also as one combined list of versioned resources. Equality and hashing cover only
 * the fields declared here, after an exact runtime-class check.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import com.google.common.collect.Lists;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public abstract class AbstractContentDto extends ProductEntity {

    /**
     * XML attribute and element names used by the annotations below, so the parser and any code
     * referring to these names share one spelling.
     */
    public static final String INDEX = "index";

    public static final String VERSION = "version";

    public static final String COMING_SOON = "comingSoon";

    public static final String CONTENT_LENGTH = "contentLength";

    public static final String PUB_DATE = "pubDate";

    public static final String NUMBER_OF_PAGES = "numberOfPages";

    public static final String FILTERED_BY_TAGS = "filteredByTags";

    public static final String CONTENT_BUNDLE = "contentBundle";

    public static final String THUMBNAIL = "thumbnail";

    public static final String ASSET = "asset";

    /**
     * Optional attributes fall back to Java defaults when absent: 0 for numbers, false for flags
     * and null for the publication date.
     */
    @Attribute(name = INDEX, required = false)
    protected int mIndex;

    /**
     * Required, so a missing version attribute fails parsing; the 0 initializer only matters for
     * instances built in code.
     */
    @Attribute(name = VERSION)
    protected int mVersion = 0;

    @Attribute(name = COMING_SOON, required = false)
    protected boolean mComingSoon;

    /**
     * Also required; the parser rejects a content element without contentLength.
     */
    @Attribute(name = CONTENT_LENGTH)
    protected long mContentLength;

    @Attribute(name = PUB_DATE, required = false)
    protected Date mPubDate;

    @Attribute(name = NUMBER_OF_PAGES, required = false)
    protected int mNumberOfPages = 0;

    @Attribute(name = FILTERED_BY_TAGS, required = false)
    private boolean mFilteredByTags;

    /**
     * Inline lists read repeated contentBundle and asset elements sitting directly inside the
     * content element, with no wrapper; when none are present the lists stay empty rather than
     * null.
     */
    @ElementList(inline = true, name = CONTENT_BUNDLE, required = false, type = ContentBundleDto.class)
    protected List<ContentBundleDto> mContentBundles = new ArrayList<>();

    @ElementList(inline = true, name = ASSET, required = false, type = AssetDto.class)
    protected List<AssetDto> mAssets = new ArrayList<>();

    /**
     * Both checks default to false; a subclass overrides them to report paid or locked content.
     */
    public boolean isPaidContent() {
        return false;
    }

    public boolean isLockedContent() {
        return false;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public boolean isComingSoon() {
        return mComingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        mComingSoon = comingSoon;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long contentLength) {
        mContentLength = contentLength;
    }

    public Date getPubDate() {
        return mPubDate;
    }

    public void setPubDate(Date pubDate) {
        mPubDate = pubDate;
    }

    public int getNumberOfPages() {
        return mNumberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        mNumberOfPages = numberOfPages;
    }

    public boolean isFilteredByTags() {
        return mFilteredByTags;
    }

    public void setFilteredByTags(boolean filteredByTags) {
        mFilteredByTags = filteredByTags;
    }

    /**
     * Returns an unmodifiable snapshot, so callers cannot add to it and later changes to the
     * internal list do not show in it; a null list set through the setter makes the copy throw
     * NullPointerException.
     */
    public List<ContentBundleDto> getContentBundles() {
        return Collections.unmodifiableList(new ArrayList<>(mContentBundles));
    }

    /**
     * Stores the caller's list itself, so edits the caller later makes to it show through the
     * getters.
     */
    public void setContentBundles(List<ContentBundleDto> contentBundles) {
        mContentBundles = contentBundles;
    }

    public List<AssetDto> getAssets() {
        return Collections.unmodifiableList(new ArrayList<>(mAssets));
    }

    public void setAssets(List<AssetDto> assets) {
        mAssets = assets;
    }

    /**
     * Joins bundles first, then assets, into a new mutable list typed as their common
     * VersionedResource type; for example, two bundles and one asset give three entries in that
     * order.
     */
    public List<VersionedResource> getContentBundlesAndAssets() {
        return Lists.newArrayList(Iterables.concat(mContentBundles, mAssets));
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Uses getClass rather than instanceof, so two different subclasses never compare equal
        // even when their fields match.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        AbstractContentDto that = (AbstractContentDto) object;

        if (mIndex != that.mIndex) {
            return false;
        }
        if (mVersion != that.mVersion) {
            return false;
        }
        if (mComingSoon != that.mComingSoon) {
            return false;
        }
        if (mContentLength != that.mContentLength) {
            return false;
        }
        if (mNumberOfPages != that.mNumberOfPages) {
            return false;
        }
        if (mFilteredByTags != that.mFilteredByTags) {
            return false;
        }
        if (mPubDate != null ? !mPubDate.equals(that.mPubDate) : that.mPubDate != null) {
            return false;
        }
        if (mContentBundles != null ? !mContentBundles.equals(that.mContentBundles) : that.mContentBundles != null) {
            return false;
        }
        // Lists compare element by element in order, so the same resources in a different order
        // are unequal.
        return mAssets != null ? mAssets.equals(that.mAssets) : that.mAssets == null;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 before adding the next field, over the same
        // fields equals compares, so equal objects hash alike.
        int result = mIndex;
        result = 31 * result + mVersion;
        result = 31 * result + (mComingSoon ? 1 : 0);
        // Folds the 64-bit length into 32 bits by XOR of its high and low halves; for example,
        // 0x100000001 XOR 0x1 is 0x100000000, whose low 32 bits give 0.
        result = 31 * result + (int) (mContentLength ^ (mContentLength >>> 32));
        result = 31 * result + (mPubDate != null ? mPubDate.hashCode() : 0);
        result = 31 * result + mNumberOfPages;
        result = 31 * result + (mFilteredByTags ? 1 : 0);
        result = 31 * result + (mContentBundles != null ? mContentBundles.hashCode() : 0);
        result = 31 * result + (mAssets != null ? mAssets.hashCode() : 0);
        return result;
    }

}
