/*
 * Abstract base for Simple XML DTOs that describe a downloadable resource through version, url and
 * contentLength attributes on the element itself. It offers plain getters and setters and equality
 * and hashing over all three fields.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import org.simpleframework.xml.Attribute;

/**
 * Base class for DTOs to be used by Simpleframework.
 */
public abstract class VersionedResource {

    public static final String VERSION = "version";

    public static final String URL = "url";

    public static final String CONTENT_LENGTH = "contentLength";

    /**
     * version and contentLength use the default required = true, so Simple XML fails to parse an
     * element missing either one; only url may be absent, in which case it stays null.
     */
    @Attribute(name = VERSION)
    protected int mVersion;

    @Attribute(name = URL, required = false)
    protected String mUrl;

    @Attribute(name = CONTENT_LENGTH)
    protected long mContentLength;

    protected VersionedResource() {
        // intentionally empty
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int aVersion) {
        mVersion = aVersion;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String aUrl) {
        mUrl = aUrl;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long aContentLength) {
        mContentLength = aContentLength;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final VersionedResource that = (VersionedResource) o;

        // All three fields must match, and two null urls count as equal.
        if (mVersion != that.mVersion) return false;
        if (mContentLength != that.mContentLength) return false;
        return !(mUrl != null ? !mUrl.equals(that.mUrl) : that.mUrl != null);

    }

    @Override
    public int hashCode() {
        int result = mVersion;
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        // The long length is folded into the hash by XOR-ing its high and low 32-bit halves.
        result = 31 * result + (int) (mContentLength ^ (mContentLength >>> 32));
        return result;
    }
}
