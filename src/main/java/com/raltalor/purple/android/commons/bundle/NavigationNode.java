/*
 * Describes one navigation entry, mapped from XML by Simple XML or set through setters, and
 * parcelled field by field. Every attribute is optional, and a missing one leaves its field at the
 * Java default: null for strings, 0 for index. The three text maps are keyed by the lang attribute
 * of repeated elements, the form BundleUtils.toText reads to pick the device-language text. The
 * Parcel constructor reads in exactly writeToParcel's order, so a field change must be made in
 * both.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import de.artifacts.purplekit.PKObject;

import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

/**
 * One entry of a navigation: the page it leads to (index, id, alias, target URL), its label and
 * icons, and texts by language code. As XML: {@code <node index=".." targetUrl=".."><title
 * lang="en">..</title>..</node>}.
 */
@Root(name = "node", strict = false)
public class NavigationNode extends PKObject implements Parcelable {

    /**
     * Unlike the other attributes this is a primitive, so an absent index cannot be told apart
     * from an index of 0.
     */
    @Attribute(required = false)
    private int index;

    @Attribute(required = false)
    private String pageId;

    @Attribute(required = false)
    private String pageAlias;

    @Attribute(required = false)
    private String pageLabel;

    @Attribute(required = false)
    private String shortTitle;

    @Attribute(required = false)
    private String iconUrl;

    @Attribute(required = false)
    private String activeIconUrl;

    @Attribute(required = false)
    private String targetUrl;

    @Attribute(required = false)
    private String access;

    /**
     * Each <title lang="en">Home</title> becomes the entry en to Home, and inline means the title
     * elements sit directly in node with no wrapper.
     */
    @ElementMap(entry = "title", key = "lang", attribute = true, inline = true, required = false)
    private Map<String, String> titles;

    /**
     * Same lang-keyed form as titles, read from section elements.
     */
    @ElementMap(entry = "section", key = "lang", attribute = true, inline = true, required = false)
    private Map<String, String> sections;

    /**
     * Same lang-keyed form as titles, read from description elements.
     */
    @ElementMap(entry = "description", key = "lang", attribute = true, inline = true, required = false)
    private Map<String, String> descriptions;

    public NavigationNode() {
    }

    @SuppressWarnings("unchecked")
    protected NavigationNode(final Parcel in) {
        // The loader resolves the classes of map values while the three maps are read.
        final ClassLoader loader = getClass().getClassLoader();
        setId(in.readString());
        index = in.readInt();
        pageId = in.readString();
        pageAlias = in.readString();
        pageLabel = in.readString();
        shortTitle = in.readString();
        iconUrl = in.readString();
        activeIconUrl = in.readString();
        targetUrl = in.readString();
        access = in.readString();
        // A map read back this way is a HashMap, so its iteration order may differ after a round
        // trip. That order decides BundleUtils.toText's fallback: titles for de and en read on a
        // French device give whichever value the HashMap yields first.
        titles = in.readHashMap(loader);
        sections = in.readHashMap(loader);
        descriptions = in.readHashMap(loader);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public String getPageAlias() {
        return pageAlias;
    }

    public void setPageAlias(final String pageAlias) {
        this.pageAlias = pageAlias;
    }

    public String getPageLabel() {
        return pageLabel;
    }

    public void setPageLabel(final String pageLabel) {
        this.pageLabel = pageLabel;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(final String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(final String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getActiveIconUrl() {
        return activeIconUrl;
    }

    public void setActiveIconUrl(final String activeIconUrl) {
        this.activeIconUrl = activeIconUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(final String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(final String access) {
        this.access = access;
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

    public Map<String, String> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(final Map<String, String> descriptions) {
        this.descriptions = descriptions;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order is id, index, the eight strings from pageId to access, then titles, sections
        // and descriptions.
        dest.writeString(getId());
        dest.writeInt(index);
        dest.writeString(pageId);
        dest.writeString(pageAlias);
        dest.writeString(pageLabel);
        dest.writeString(shortTitle);
        dest.writeString(iconUrl);
        dest.writeString(activeIconUrl);
        dest.writeString(targetUrl);
        dest.writeString(access);
        dest.writeMap(titles);
        dest.writeMap(sections);
        dest.writeMap(descriptions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Navigation to rebuild its typed node list from a Parcel.
     */
    public static final Creator<NavigationNode> CREATOR = new Creator<NavigationNode>() {
        @Override
        public NavigationNode createFromParcel(final Parcel in) {
            return new NavigationNode(in);
        }

        @Override
        public NavigationNode[] newArray(final int size) {
            return new NavigationNode[size];
        }
    };
}
