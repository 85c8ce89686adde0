/*
 * Holds one content item of an issue (kind, url, issue id and publication id) and moves it to and
 * from Android ContentValues under the keys id, kind, url, issue_id and publication_id. A new
 * instance gets a random UUID as its id, while one built from ContentValues takes the stored id,
 * so a written row keeps its id when read back. The container is set only through its setter and
 * is not written out.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import java.util.UUID;

public class ContentItem extends BaseRecord {

    private String uuid;
    private String kind;
    private String url;
    private String issueId;
    private String publicationId;

    protected Issue container;

    public ContentItem() {
        super();

        this.uuid = UUID.randomUUID().toString();
    }

    public ContentItem(ContentValues values) {
        super();

        this.uuid = values.getAsString("id");

        this.kind = values.getAsString("kind");
        this.url = values.getAsString("url");

        this.issueId = values.getAsString("issue_id");
        this.publicationId = values.getAsString("publication_id");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);

        cv.put("id", uuid);

        cv.put("kind", kind);
        cv.put("url", url);

        cv.put("issue_id", issueId);
        cv.put("publication_id", publicationId);
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setContainer(Issue container) {
        this.container = container;
    }

    /**
     * Equality compares only kind, url and issueId, so two items with different uuids or
     * publication ids are equal when those three match; a null field matches only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        ContentItem that = (ContentItem) o;

        if (kind != null ? !kind.equals(that.kind) : that.kind != null)
            return false;

        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;

        return !(issueId != null ? !issueId.equals(that.issueId) : that.issueId != null);
    }

    @Override
    public int hashCode() {
        // With hashes k, u and i of kind, url and issueId this gives 961*k + 31*u + i in wrapping
        // int arithmetic, and 0 when all three are null; it uses the same fields as equals.
        int result = kind != null ? kind.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (issueId != null ? issueId.hashCode() : 0);
        return result;
    }
}
