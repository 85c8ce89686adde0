/*
 * Maps one thumbnail element of XML to its kind and url attributes, with value equality over both.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "thumbnail", strict = false)
public class ThumbnailDto {

    public static final String KIND = "kind";

    public static final String URL = "url";

    /**
     * Both attributes are required, so a thumbnail element missing either one fails to parse.
     */
    @Attribute(name = KIND)
    protected String mKind;

    @Attribute(name = URL)
    protected String mUrl;

    public String getKind() {
        return mKind;
    }

    public void setKind(String kind) {
        mKind = kind;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Exact class match, so a subclass instance never equals a plain ThumbnailDto.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ThumbnailDto that = (ThumbnailDto) object;

        if (mKind != null ? !mKind.equals(that.mKind) : that.mKind != null) {
            return false;
        }
        return mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null;
    }

    @Override
    public int hashCode() {
        // Combines the kind and url hashes with multiplier 31, using 0 for null.
        int result = mKind != null ? mKind.hashCode() : 0;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        return result;
    }

}
