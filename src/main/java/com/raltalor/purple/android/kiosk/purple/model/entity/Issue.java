/*
 * Extends the channel item row with the issue's external id, payment and lock flags, publication
 * link and alias, and builds the issue's JSON form for the storefront API. Its ContentValues paths
 * follow the channel item's, adding their columns after the inherited ones. The linked
 * publication, preview, properties and thumbnails are held in memory only and are not written by
 * toContentValues, though toJson does include the properties. compareWith gives the kiosk's issue
 * order.
 */
package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.JsonUtils;
import com.raltalor.purple.android.kiosk.purple.model.ValueParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An issue of a publication (table issues). Its preview, properties and thumbnails are stored in
 * their own tables; the publication is linked after loading.
 */
public class Issue extends ChannelItem {

    /**
     * Id in the content store, kept apart from the row id; getExternalId returns this rather than
     * id.
     */
    private String externalId;
    private boolean paid;
    private boolean locked;
    private String publicationId;
    private String alias;

    private Publication publication;
    private PreviewIssue previewIssue;
    private List<Property2> properties = new ArrayList<>();
    private List<ContentItem> thumbnails = new ArrayList<>();

    public Issue() {
    }

    public Issue(ContentValues values) {
        super(values);
        externalId = values.getAsString("external_id");
        paid = ValueParser.getBoolean(values, "paid", false);
        locked = ValueParser.getBoolean(values, "locked", false);
        publicationId = values.getAsString("publication_id");
        alias = values.getAsString("alias");
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);
        cv.put("external_id", externalId);
        cv.put("paid", paid ? 1 : 0);
        cv.put("locked", locked ? 1 : 0);
        cv.put("publication_id", publicationId);
        cv.put("alias", alias);
    }

    /**
     * Builds the JSON form for the storefront web API, with the kiosk feed's attribute names.
     */
    public JSONObject toJson() {
        // Any JSONException from a put is rethrown unchecked, so callers need no try block.
        try {
            JSONObject json = new JSONObject();
            JsonUtils.put(json, "issueId", id);
            JsonUtils.put(json, "externalIssueId", externalId);
            JsonUtils.put(json, "publicationId", publicationId);
            JsonUtils.put(json, "alias", alias);
            JsonUtils.put(json, "name", name);
            JsonUtils.put(json, "displayName", displayName);
            JsonUtils.put(json, "displayDescription", description);
            JsonUtils.put(json, "thumbnailURL", thumbnailUrl);
            JsonUtils.put(json, "productId", productId);
            // Primitive fields are put directly; the string fields and the possibly null date go
            // through JsonUtils.
            json.put("paid", paid);
            json.put("locked", locked);
            json.put("index", index);
            json.put("version", version);
            json.put("comingSoon", comingSoon);
            json.put("contentLength", contentLength);
            // The date goes out as epoch milliseconds; an unset date passes null to
            // JsonUtils.putValue.
            JsonUtils.putValue(json, "pubDate", publicationDate != null ? publicationDate.getTime() : null);
            json.put("numberOfPages", numberOfPages);
            // Properties keep their list order, each as a name/value object from Property2.toJson.
            JSONArray propertiesArray = new JSONArray();
            for (Property2 property : properties) {
                propertiesArray.put(property.toJson());
            }
            json.put("properties", propertiesArray);
            return json;
        } catch (JSONException e) {
            throw new RuntimeException("Error converting issue to json", e);
        }
    }

    /**
     * Newest publication date first, then the higher index first.
     */
    public int compareWith(Issue other) {
        // A missing date counts as 0, so an undated issue sorts after every issue dated after the
        // epoch.
        final long date = publicationDate != null ? publicationDate.getTime() : 0L;
        final long otherDate = other.publicationDate != null ? other.publicationDate.getTime() : 0L;
        // Arguments are swapped for descending order: with this dated 1000 and other 2000,
        // Long.compare(2000, 1000) is 1, so this issue sorts after the newer one.
        final int result = Long.compare(otherDate, date);
        // On equal dates the index decides, also descending: with indexes 3 and 5 the index-5
        // issue comes first.
        return result != 0 ? result : Integer.compare(other.index, index);
    }

    /**
     * Same value as getId; getExternalId is the other identifier.
     */
    public String getIssueId() {
        return id;
    }

    @Override
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPublicationId() {
        return publicationId;
    }

    public void setPublicationId(String publicationId) {
        this.publicationId = publicationId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Publication getPublication() {
        return publication;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }

    public PreviewIssue getPreviewIssue() {
        return previewIssue;
    }

    public void setPreviewIssue(PreviewIssue previewIssue) {
        this.previewIssue = previewIssue;
    }

    public List<Property2> getProperties() {
        return properties;
    }

    public void setProperties(List<Property2> properties) {
        this.properties = properties;
    }

    public List<ContentItem> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<ContentItem> thumbnails) {
        this.thumbnails = thumbnails;
    }
}
