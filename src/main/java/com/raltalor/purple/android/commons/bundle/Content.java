/*
 * Holds one page of a content bundle, filled through setters and passed between Android components
 * as a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, starting with the id inherited from PKObject, so adding or moving a field means
 * changing both in step. Index searches these pages by id, alias, pageIndex and targetUrl, and
 * titles and sections map a language code to text, the form BundleUtils.toText reads.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import de.artifacts.purplekit.PKObject;

import java.util.Map;

/**
 * One page of a content bundle. Titles and sections map a language code to the text.
 */
public class Content extends PKObject implements Parcelable {

    /**
     * Matched exactly by Index.findContentByAlias.
     */
    private String alias;
    private Map<String, String> titles;
    private Map<String, String> sections;
    /**
     * Matched by Index.findContentByPageIndex as the stored value, not the page's position in the
     * index list.
     */
    private int pageIndex;
    private int pageNumber;
    private String pageLabel;
    private String thumbnailUrl;
    /**
     * Matched exactly by Index.findContentByTargetUrl.
     */
    private String targetUrl;
    private String contentsFitStrategy;
    private boolean excludeFromPaging;
    private boolean previewContent;
    private boolean placeholder;
    private SharingProperties sharing;
    private String customData;

    public Content() {
    }

    @SuppressWarnings("unchecked")
    protected Content(final Parcel in) {
        // The loader resolves the classes of map values and of the SharingProperties parcelable
        // while reading.
        final ClassLoader loader = getClass().getClassLoader();
        setId(in.readString());
        alias = in.readString();
        // A map read back this way is a HashMap, so any order the original map had is lost, and
        // the text BundleUtils.toText falls back to can change.
        titles = in.readHashMap(loader);
        sections = in.readHashMap(loader);
        pageIndex = in.readInt();
        pageNumber = in.readInt();
        pageLabel = in.readString();
        thumbnailUrl = in.readString();
        targetUrl = in.readString();
        contentsFitStrategy = in.readString();
        // Flags travel as ints, 1 for true and 0 for false, and any non-zero int reads back as
        // true.
        excludeFromPaging = in.readInt() != 0;
        previewContent = in.readInt() != 0;
        placeholder = in.readInt() != 0;
        // A null sharing round-trips as null, because writeParcelable writes a null marker that
        // readParcelable returns as null.
        sharing = in.readParcelable(loader);
        customData = in.readString();
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(final String alias) {
        this.alias = alias;
    }

    public Map<String, String> getTitles() {
        return titles;
    }

    public void setTitles(final Map<String, String> titles) {
        this.titles = titles;
    }

    public Map<String, String> getSections() {
        return sections;
    }

    public void setSections(final Map<String, String> sections) {
        this.sections = sections;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageLabel() {
        return pageLabel;
    }

    public void setPageLabel(final String pageLabel) {
        this.pageLabel = pageLabel;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(final String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getContentsFitStrategy() {
        return contentsFitStrategy;
    }

    public void setContentsFitStrategy(final String contentsFitStrategy) {
        this.contentsFitStrategy = contentsFitStrategy;
    }

    public boolean isExcludeFromPaging() {
        return excludeFromPaging;
    }

    public void setExcludeFromPaging(final boolean excludeFromPaging) {
        this.excludeFromPaging = excludeFromPaging;
    }

    public boolean isPreviewContent() {
        return previewContent;
    }

    public void setPreviewContent(final boolean previewContent) {
        this.previewContent = previewContent;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(final boolean placeholder) {
        this.placeholder = placeholder;
    }

    public SharingProperties getSharing() {
        return sharing;
    }

    public void setSharing(final SharingProperties sharing) {
        this.sharing = sharing;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(final String customData) {
        this.customData = customData;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order is the read order of the Parcel constructor: id, alias, titles,
        // sections, two ints, four strings, three flags, sharing, customData.
        dest.writeString(getId());
        dest.writeString(alias);
        dest.writeMap(titles);
        dest.writeMap(sections);
        dest.writeInt(pageIndex);
        dest.writeInt(pageNumber);
        dest.writeString(pageLabel);
        dest.writeString(thumbnailUrl);
        dest.writeString(targetUrl);
        dest.writeString(contentsFitStrategy);
        dest.writeInt(excludeFromPaging ? 1 : 0);
        dest.writeInt(previewContent ? 1 : 0);
        dest.writeInt(placeholder ? 1 : 0);
        dest.writeParcelable(sharing, flags);
        dest.writeString(customData);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Creator that Index passes to createTypedArrayList to rebuild its page list.
     */
    public static final Creator<Content> CREATOR = new Creator<Content>() {
        @Override
        public Content createFromParcel(final Parcel in) {
            return new Content(in);
        }

        @Override
        public Content[] newArray(final int size) {
            return new Content[size];
        }
    };
}
