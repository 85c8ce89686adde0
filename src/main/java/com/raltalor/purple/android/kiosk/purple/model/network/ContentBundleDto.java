/*
 * Maps an XML contentBundle element with optional contentBundleId and numberOfPages attributes on
 * top of VersionedResource; XML parts not mapped here are skipped because the root is not strict.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "contentBundle", strict = false)
public class ContentBundleDto extends VersionedResource {

    public static final String CONTENT_BUNDLE_ID = "contentBundleId";

    public static final String NUMER_OF_PAGES = "numberOfPages";

    @Attribute(name = CONTENT_BUNDLE_ID, required = false)
    protected String mContentBundleId;

    /**
     * As a primitive int it stays 0 when the attribute is absent, so a zero page count and a
     * missing one look the same.
     */
    @Attribute(name = NUMER_OF_PAGES, required = false)
    protected int mNumberOfPages;

    public String getContentBundleId() {
        return mContentBundleId;
    }

    public void setContentBundleId(String contentBundleId) {
        mContentBundleId = contentBundleId;
    }

    public int getNumberOfPages() {
        return mNumberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        mNumberOfPages = numberOfPages;
    }

    /**
     * Equality first requires the inherited VersionedResource state to match, then the page count
     * and the bundle id.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }

        ContentBundleDto that = (ContentBundleDto) other;

        if (mNumberOfPages != that.mNumberOfPages) {
            return false;
        }
        return !(mContentBundleId != null ? !mContentBundleId
                .equals(that.mContentBundleId) : that.mContentBundleId != null);
    }

    @Override
    public int hashCode() {
        // From the inherited hash h, with bundle id hash c and n pages this gives 961*h + 31*c +
        // n, wrapping on int overflow.
        int result = super.hashCode();
        result = 31 * result
                + (mContentBundleId != null ? mContentBundleId.hashCode() : 0);
        result = 31 * result + mNumberOfPages;
        return result;
    }
}
