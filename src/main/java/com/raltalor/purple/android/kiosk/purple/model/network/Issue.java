package com.raltalor.purple.android.kiosk.purple.model.network;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Issue representation to be used by GSON.
 * <p>
 * In addition to be Identifiable and Comparable, an Issue contains also a list of Pages.
 */
public class Issue implements Identifiable, Comparable {

    @SerializedName("issueId")
    private String issueId;

    @SerializedName("publicationId")
    private String publicationId;

    /**
     * This is initialised so that an issue without a "pages" key keeps an empty list.
     */
    @SerializedName("pages")
    private List<Page> pages = new ArrayList<>();

    /**
     * This field is transient and not part of the GSON payload. It is set only through setMetadata
     * and is used for ordering.
     */
    private transient com.raltalor.purple.android.kiosk.purple.model.entity.Issue metadata;

    @Override
    public int compareTo(Object another) {
        // The raw Comparable casts its argument, so comparing with anything other than a network
        // Issue throws ClassCastException.
        return compareWith((Issue) another);
    }

    @Override
    public String getId() {
        return issueId;
    }

    /**
     * Compare this {@link Issue} instance with the given one.
     * <ul>
     * <li>If this instance has no metadata, it is sorted after the other one</li>
     * <li>If the given instance has no metadata, this one is sorted before it</li>
     * <li>Otherwise the metadata {@link com.raltalor.purple.android.kiosk.purple.model.entity.Issue}
     * of both issues is compared</li>
     * </ul>
     *
     * @param other the object to compare this instance with.
     * @return a negative value, zero or a positive value as this issue is sorted before,
     * equal to or after the given one
     */
    public int compareWith(Issue other) {
        // Sort empty metadata from this to last
        if (metadata == null) {
            // This check runs before other is looked at, so it returns 1 even when other also has
            // no metadata.
            return 1;
        }
        // other is dereferenced here, so it must not be null once this issue has metadata.
        if (other.getMetadata() == null) {
            return -1;
        }
        return metadata.compareWith(other.getMetadata());
    }

    public String getIssueId() {
        return issueId;
    }

    public List<Page> getPages() {
        // This is a read-only view over the internal list, not a copy.
        return Collections.unmodifiableList(pages);
    }

    public com.raltalor.purple.android.kiosk.purple.model.entity.Issue getMetadata() {
        return metadata;
    }

    /**
     * Sets the metadata of this {@link Issue} instance, giving some detail information about it.
     *
     * @param metadata the new metadata.
     */
    public void setMetadata(com.raltalor.purple.android.kiosk.purple.model.entity.Issue metadata) {
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Issue issue = (Issue) o;

        if (issueId != null ? !issueId.equals(issue.issueId) : issue.issueId != null) return false;
        if (publicationId != null ? !publicationId.equals(issue.publicationId) : issue.publicationId != null)
            return false;
        if (pages != null ? !pages.equals(issue.pages) : issue.pages != null) return false;
        // Metadata is compared too, so two issues with identical payloads differ when only one has
        // metadata set.
        return !(metadata != null ? !metadata.equals(issue.metadata) : issue.metadata != null);

    }

    @Override
    public int hashCode() {
        int result = issueId != null ? issueId.hashCode() : 0;
        result = 31 * result + (publicationId != null ? publicationId.hashCode() : 0);
        result = 31 * result + (pages != null ? pages.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        return result;
    }
}
