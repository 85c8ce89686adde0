/*
 * Maps one name/value pair with its owner columns to and from a properties row, and gives the pair
 * as JSON for the storefront API. The key lives in the name column on both paths, and
 * toContentValues starts from the values BaseRecord has cleared. The owner ids are set after
 * construction; the container link is held in memory only.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A name/value property of an issue, a publication or a subscription (table properties).
 */
public class Property2 extends BaseRecord {

    private String id;
    private String key;
    private String value;
    private String issueId;
    private String publicationId;
    private String subscriptionId;

    /**
     * Not stored.
     */
    private BaseEntity container;

    public Property2() {
        // Each new property gets a random UUID as its row id; the ContentValues constructor
        // instead keeps the stored id.
        id = UUID.randomUUID().toString();
    }

    public Property2(String key, String value) {
        this();
        this.key = key;
        this.value = value;
    }

    public Property2(ContentValues values) {
        id = values.getAsString("id");
        key = values.getAsString("name");
        value = values.getAsString("value");
        issueId = values.getAsString("issue_id");
        publicationId = values.getAsString("publication_id");
        subscriptionId = values.getAsString("subscription_id");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);
        cv.put("id", id);
        cv.put("name", key);
        cv.put("value", value);
        cv.put("issue_id", issueId);
        cv.put("publication_id", publicationId);
        cv.put("subscription_id", subscriptionId);
    }

    public JSONObject toJson() throws JSONException {
        // Only the pair is serialized, without id or owner ids.
        return new JSONObject().put("name", key).put("value", value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setContainer(BaseEntity container) {
        this.container = container;
    }
}
