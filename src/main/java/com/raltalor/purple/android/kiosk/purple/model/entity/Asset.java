/*
 * Holds one row of the assets table and converts it to and from ContentValues using the snake_case
 * column names. The ContentValues constructor reads back what toContentValues writes, except the
 * container, which is never written. Three nullable owner ids (issue, preview issue, promo
 * content) let one table hold assets of all three kinds, and nothing here checks which of them is
 * set.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ValueParser;

/**
 * A downloadable file of an issue, a preview issue or a promo content (table assets).
 */
public class Asset extends BaseRecord {

    private String id;
    private int version;
    private String url;
    private long contentLength;
    private String issueId;
    private String previewIssueId;
    /**
     * The owner ids are write-only here: they have setters but no getters.
     */
    private String promoContentId;

    /**
     * Not stored.
     */
    private ChannelItem container;

    public Asset() {
    }

    public Asset(ContentValues values) {
        id = values.getAsString("id");
        // A missing or null version falls back to 0, which is then unboxed into the int field.
        version = ValueParser.getInt(values, "version", 0);
        url = values.getAsString("url");
        // getAsLong gives null when the column is missing or cannot be converted, so that case
        // also stores 0.
        final Long length = values.getAsLong("content_length");
        contentLength = length != null ? length : 0L;
        issueId = values.getAsString("issue_id");
        previewIssueId = values.getAsString("preview_issue_id");
        promoContentId = values.getAsString("promo_content_id");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        // BaseRecord writes its values first, and the asset columns are added after them.
        super.toContentValues(cv);
        cv.put("id", id);
        cv.put("version", version);
        cv.put("url", url);
        cv.put("content_length", contentLength);
        cv.put("issue_id", issueId);
        // A null owner id is written as an explicit null, so an update through these values clears
        // that column.
        cv.put("preview_issue_id", previewIssueId);
        cv.put("promo_content_id", promoContentId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setPreviewIssueId(String previewIssueId) {
        this.previewIssueId = previewIssueId;
    }

    public void setPromoContentId(String promoContentId) {
        this.promoContentId = promoContentId;
    }

    /**
     * The container exists only in memory, so it is lost when the asset is saved and loaded again.
     */
    public void setContainer(ChannelItem container) {
        this.container = container;
    }
}
