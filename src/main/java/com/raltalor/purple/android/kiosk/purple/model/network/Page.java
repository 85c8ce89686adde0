/*
 * Holds one page of an issue as Gson reads it from the pageIndex, pageNumber, pageLabel, pageTitle
 * and excerpt keys, plus a parent Issue that Gson skips and that must be attached with setIssue.
 * The parent feeds the page identifier, which joins the parent's id and the page index, and it
 * also takes part in equality and hashing. Two pages with identical JSON fields but different
 * parents are therefore not equal.
 */
package com.raltalor.purple.android.kiosk.purple.model.network;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Page representation to be used by GSON.
 * <p>
 * Each page is also an Identifiable element.
 * <p>
 * The transient parent Issue can be set manually using {@link #setIssue(Issue)}.
 */
public class Page implements Identifiable {

    @SerializedName("pageIndex")
    private int pageIndex;

    @SerializedName("pageNumber")
    private int pageNumber;

    @SerializedName("pageLabel")
    private String pageLabel;

    @SerializedName("pageTitle")
    private String pageTitle;

    @SerializedName("excerpt")
    private String excerpt;

    /**
     * Transient, so Gson neither reads nor writes it; after parsing it stays null until setIssue
     * is called.
     */
    private transient Issue issue;

    @Override
    public String getId() {
        // Without a parent the id falls back to the literal "unknown": a page with index 3 gives
        // "unknown_3", and under an issue with id "A1" it gives "A1_3".
        final String issueId = issue != null ? issue.getId() : "unknown";
        // A fixed locale keeps the %d digits ASCII whatever the device locale is, so ids stay
        // stable across devices.
        return String.format(Locale.ENGLISH, "%s_%d", issueId, pageIndex);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPageLabel() {
        return pageLabel;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public Issue getIssue() {
        return issue;
    }

    /**
     * Sets the transient parent Issue.
     *
     * @param issue the new parent.
     */
    public void setIssue(Issue issue) {
        this.issue = issue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Page page = (Page) o;

        if (pageIndex != page.pageIndex) return false;
        if (pageNumber != page.pageNumber) return false;
        if (pageLabel != null ? !pageLabel.equals(page.pageLabel) : page.pageLabel != null)
            return false;
        if (pageTitle != null ? !pageTitle.equals(page.pageTitle) : page.pageTitle != null)
            return false;
        if (excerpt != null ? !excerpt.equals(page.excerpt) : page.excerpt != null) return false;
        // The parent is compared through Issue.equals, so the result also depends on the parent's
        // own fields, not just on whether both pages point at the same object.
        return !(issue != null ? !issue.equals(page.issue) : page.issue != null);

    }

    @Override
    public int hashCode() {
        // Mixes the same six fields that equals compares, each null counting as 0, so equal pages
        // hash equally.
        int result = pageIndex;
        result = 31 * result + pageNumber;
        result = 31 * result + (pageLabel != null ? pageLabel.hashCode() : 0);
        result = 31 * result + (pageTitle != null ? pageTitle.hashCode() : 0);
        result = 31 * result + (excerpt != null ? excerpt.hashCode() : 0);
        result = 31 * result + (issue != null ? issue.hashCode() : 0);
        return result;
    }
}
